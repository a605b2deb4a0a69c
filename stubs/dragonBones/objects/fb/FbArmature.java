// Stand-in for the skeletal animation runtime's FlatBuffers armature table: not served, so this
// replacement reads the armature data file as UTF-8 JSON text (see DragonBonesDataParser).
package dragonBones.objects.fb;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class FbArmature extends Table {

	private String myText;

	public static FbArmature getRootAsFbArmature(ByteBuffer bb) {
		FbArmature armature = new FbArmature();
		ByteBuffer copy = bb.duplicate();
		byte[] bytes = new byte[copy.remaining()];
		copy.get(bytes);
		armature.myText = new String(bytes, Charset.forName("UTF-8"));
		return armature;
	}

	public String getText() {
		return myText;
	}

}
