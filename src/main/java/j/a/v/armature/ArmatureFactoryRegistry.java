/*
 * Stores parsed DragonBones data by skeleton name and creates one ArmatureFactory per name on
 * first request, each bound to the shared sprite tree. Replacing the tree disposes the factories
 * already built, so they are recreated against the new tree, while the data stays.
 */
package j.a.v.armature;

import engine.gl.sprite.tree.SpriteTree;

import dragonBones.ArmatureFactory;
import dragonBones.objects.DragonBonesData;

import java.util.HashMap;
import java.util.Map;

public class ArmatureFactoryRegistry {

    private SpriteTree spriteTree;
    private HashMap<String, ArmatureFactory> factories;
    private HashMap<String, DragonBonesData> dragonBonesDatas;

    public ArmatureFactoryRegistry(SpriteTree aTree) {
		factories = new HashMap<String, ArmatureFactory>();
		dragonBonesDatas = new HashMap<String, DragonBonesData>();
		spriteTree = aTree;
    }

    private void disposeFactories() {
		for(Map.Entry<String, ArmatureFactory> entry : factories.entrySet()) {
			ArmatureFactory factory = entry.getValue();
			factory.dispose(false);
		}
		factories.clear();
	}

    public void dispose() {
		disposeFactories();
		factories = null;

		for(Map.Entry<String, DragonBonesData> entry : dragonBonesDatas.entrySet()) {
			DragonBonesData data = entry.getValue();
			data.dispose();
		}
		dragonBonesDatas = null;

	}

	public ArmatureFactory getFactory(String skeletonName) {
		ArmatureFactory factory;

        // A registry without a sprite tree cannot hand out factories, so this throws instead.
        if (spriteTree == null) {
			throw new RuntimeException("mySpriteTree missing");
		}

        factory = factories.get(skeletonName);
		
		if (factory == null) {
			factory = new ArmatureFactory();
            factory.spriteTree = spriteTree;
            factory.skeletonName = skeletonName;

            // Data is looked up only when the factory is first built, so data added later under
            // that name does not reach a cached factory.
            DragonBonesData dragonBonesData = dragonBonesDatas.get(skeletonName);
			factory.setSkeletonData(dragonBonesData);
			factories.put(skeletonName, factory);
		}
		
		return factory;
	}

    public void addData(String name, DragonBonesData data){
    	dragonBonesDatas.put(name, data);
	}

	public void setSpriteTree(SpriteTree tree) {
		if (spriteTree != null) {
			disposeFactories();
		}
		spriteTree = tree;
	}

}
