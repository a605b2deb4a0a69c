// Stand-in for the skeletal animation runtime's transform: not served. Place of a bone.
package dragonBones.objects;

public class DBTransform {

	public float x;
	public float y;
	public float scaleX = 1;
	public float scaleY = 1;
	/** Degrees. */
	public float rotation;

}
