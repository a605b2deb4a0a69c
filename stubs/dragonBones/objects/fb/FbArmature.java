// Stand-in for the skeletal animation runtime's FlatBuffers armature table: not served, so this
// replacement reads the armature data file as UTF-8 JSON text (see DragonBonesDataParser).
package dragonBones.objects.fb;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class FbArmature extends Table {

	private String myText;

	public static FbArmature getRootAsFbArmature(ByteBuffer bb) {
		FbArmature a = new FbArmature();
		ByteBuffer b = bb.duplicate();
		byte[] bytes = new byte[b.remaining()];
		b.get(bytes);
		a.myText = new String(bytes, Charset.forName("UTF-8"));
		return a;
	}

	public String getText() {
		return myText;
	}

}
