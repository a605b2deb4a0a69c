/*
 * Composite load task that reads DragonBones armature data stored as FlatBuffers binaries and,
 * when a loader is set, a sprite tree, then builds an ArmatureFactoryRegistry into registry. Files
 * must be queued with addFiles before the task initializes. doInit adds the sprite tree task and
 * the queued subtasks. On success, doFinish parses each armature, sets its extra scale and
 * registers it under its task name.
 */
package j.a.v.armature;

import dragonBones.objects.DragonBonesData;
import dragonBones.objects.fb.DragonBonesDataParser;
import dragonBones.objects.fb.FbArmature;

import app.display.SceneRenderer;
import app.runtime.AppLog;
import app.task.composite.CompositeTask;
import app.task.composite.TaskEvent;
import engine.gl.sprite.tree.SpriteTree;
import app.runtime.visual.sprite.SpriteTreeLoadTask;
import app.flatbuffers.ObjectLoadTask;

import java.util.ArrayList;

/**
 * Load task for FlatBuffers dragonbones data, builds ArmatureFactoryRegistry as result.
 *
 */

public class ArmatureFactoryCollectionLoadTask extends CompositeTask {

    public ArmatureFactoryRegistry registry;

    private String basePath;
    private String fileName;
    private SpriteTreeLoadTask mainTask;

    private SceneRenderer loader;

    private long startTime;

    private ArrayList<ObjectLoadTask<FbArmature>> armatureTasks;

    public ArmatureFactoryCollectionLoadTask(String basePath) {
        armatureTasks = new ArrayList<ObjectLoadTask<FbArmature>>();
        // A null base path becomes empty; otherwise a slash is appended so file names join
        // directly.
        this.basePath = basePath != null ? basePath + "/" : "";
        setName("ArmatureFactoryCollectionLoadTask(), basePath=" + basePath);
    }

    public void addFiles(String[] fileNames, float extraScale) {
        int N = fileNames.length;
        String path;
        for (int i = 0; i < N; i++)
        {
            path = basePath;
            String fileName = fileNames[i];
            // A name containing a slash carries its own directory, which replaces the base path.
            // With base path "anims", "hero" loads "anims/hero.bin" named "hero", while "fx/spark"
            // loads "fx/spark.bin" named "spark".
            int k = fileName.lastIndexOf("/");
            if (k!=-1) {
                path = fileName.substring(0, k+1);
                fileName = fileName.substring(k+1);
            }
            ObjectLoadTask<FbArmature> lt = new ObjectLoadTask<FbArmature>(path + fileName + ".bin", true, new FbArmatureTableFactory(this));
            // The task name becomes the registry key in doFinish.
            lt.setName(fileName);
            lt.setParam("extra_scale", extraScale);
            armatureTasks.add(lt);
        }
    }

    protected void doFinish(TaskEvent event) {

        if (!isSuccess()) return;
        SpriteTree tree = null;

        if (mainTask!=null) {
            tree = mainTask.getSpriteTree();
            tree.getOptions().mode = 1;
        }

        // Without a sprite tree the registry has none, and its getFactory throws until
        // setSpriteTree is called.
        ArmatureFactoryRegistry reg = new ArmatureFactoryRegistry(tree);

        int n = armatureTasks.size();
        for(int i=0;i<n;i++) {
            ObjectLoadTask<FbArmature> task = armatureTasks.get(i);
            String name = task.getName();
            DragonBonesData data = DragonBonesDataParser.geti().parseSkeletonData(task.getObject());
            data.scale = task.getParams().getFloat("extra_scale");
            reg.addData(name, data);
            // Each armature subtask is removed from the composite once its data has been taken.
            remove(task);
        }

        armatureTasks = null;

        registry = reg;

        if (AppLog.debugEnabled)
            AppLog.debugFormat("ArmatureFactoryCollectionLoadTask", "doFinish: finished in %d ms", System.currentTimeMillis()-startTime);
    }

    protected void doInit() {
        if (loader!=null) {
            mainTask = new SpriteTreeLoadTask(loader, basePath + fileName);
            add(mainTask);
        }
        int n = armatureTasks.size();
        for(int i=0;i<n;i++)
            add(armatureTasks.get(i));
    }

    protected void doStart() {
        super.doStart();
        startTime = System.currentTimeMillis();
    }
}
