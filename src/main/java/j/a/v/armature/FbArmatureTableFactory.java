/*
 * Parser for ObjectLoadTask that reads the loaded bytes as the root FbArmature table of a
 * FlatBuffers buffer, for the armature load task that creates it.
 */
package j.a.v.armature;

import com.google.flatbuffers.Table;

import dragonBones.objects.fb.FbArmature;

import java.nio.ByteBuffer;

import app.flatbuffers.ObjectLoadTask;

class FbArmatureTableFactory implements ObjectLoadTask.ObjectParser {

    final ArmatureFactoryCollectionLoadTask owner;

    FbArmatureTableFactory(ArmatureFactoryCollectionLoadTask owner)
    {
        this.owner = owner;
    }

    @Override
    public Table parse(ByteBuffer bytes)
    {
        return FbArmature.getRootAsFbArmature(bytes);
    }

}
