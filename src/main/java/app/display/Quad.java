/*
 * Models a solid-colored quad whose four corners each keep one RGBA value in myCovers, with the
 * matching four myLights slots zeroed. Size is read back from the interleaved x,y entries of
 * myVertices. Colors reach the corners in two ways: directly through the setVertexColor methods,
 * which drop the own color transform, or through updateColorTransform, which combines the parent's
 * composite transform with this quad's own and writes selected entries of the result into every
 * corner.
 */
package app.display;

import app.color.ColorMatrix;

public class Quad extends TexturedQuad {
   /**
    * Starts as a 1x1 white quad with no texture.
    */
   public Quad() {
      super(null);
      this.setColor(16777215);
      this.setSize(1.0F, 1.0F);
   }

   @Override
   public float getHeight() {
      // Odd indices of myVertices are y values, so height is the spread of the four corners' y
      // values, which also works for a rotated quad.
      return Matrices.max4(this.myVertices[1], this.myVertices[3], this.myVertices[5], this.myVertices[7])
         - Matrices.min4(this.myVertices[1], this.myVertices[3], this.myVertices[5], this.myVertices[7]);
   }

   @Override
   public float getWidth() {
      return Matrices.max4(this.myVertices[0], this.myVertices[2], this.myVertices[4], this.myVertices[6])
         - Matrices.min4(this.myVertices[0], this.myVertices[2], this.myVertices[4], this.myVertices[6]);
   }

   @Override
   public void setHeight(float height) {
      this.setSize(this.getWidth(), height);
   }

   /**
    * Each corner owns four consecutive slots, so corner 2 writes indices 8 to 11; entries 4, 5 and
    * 6 of the transform become the corner's first three values and entry 3 becomes the fourth.
    */
   public void setQuadVertexTransform(int vertex, float[] transform) {
      this.myLights[vertex * 4 + 0] = 0.0F;
      this.myLights[vertex * 4 + 1] = 0.0F;
      this.myLights[vertex * 4 + 2] = 0.0F;
      this.myLights[vertex * 4 + 3] = 0.0F;
      this.myCovers[vertex * 4 + 0] = transform[4];
      this.myCovers[vertex * 4 + 1] = transform[5];
      this.myCovers[vertex * 4 + 2] = transform[6];
      this.myCovers[vertex * 4 + 3] = transform[3];
   }

   @Override
   public void setVertexColor(int vertex, int color) {
      this.setVertexColor(vertex, color, 1.0F);
   }

   public void setVertexColor(int vertex, int color, float alpha) {
      // Clearing the own transform keeps a later updateColorTransform without a parent from
      // overwriting this corner color.
      this.myColorTransform = null;
      this.myLights[vertex * 4 + 0] = 0.0F;
      this.myLights[vertex * 4 + 1] = 0.0F;
      this.myLights[vertex * 4 + 2] = 0.0F;
      this.myLights[vertex * 4 + 3] = 0.0F;
      // Each channel byte is scaled to 0..1; for 0xFF8000 the corner gets 1.0, about 0.502 and
      // 0.0.
      this.myCovers[vertex * 4 + 0] = (float)(color >>> 16 & 0xFF) / 255.0F;
      this.myCovers[vertex * 4 + 1] = (float)(color >> 8 & 0xFF) / 255.0F;
      this.myCovers[vertex * 4 + 2] = (float)(color & 0xFF) / 255.0F;
      this.myCovers[vertex * 4 + 3] = alpha;
   }

   public void setVertexColor24(int vertex, int color) {
      this.myColorTransform = null;
      this.myLights[vertex * 4 + 0] = 0.0F;
      this.myLights[vertex * 4 + 1] = 0.0F;
      this.myLights[vertex * 4 + 2] = 0.0F;
      this.myLights[vertex * 4 + 3] = 0.0F;
      this.myCovers[vertex * 4 + 0] = (float)(color >>> 16 & 0xFF) / 255.0F;
      this.myCovers[vertex * 4 + 1] = (float)(color >> 8 & 0xFF) / 255.0F;
      this.myCovers[vertex * 4 + 2] = (float)(color & 0xFF) / 255.0F;
      // Unlike the three-argument form, alpha comes from the color's top byte, so 0x80FFFFFF gives
      // about 0.502.
      this.myCovers[vertex * 4 + 3] = (float)(color >>> 24 & 0xFF) / 255.0F;
   }

   @Override
   public void setWidth(float width) {
      this.setSize(width, this.getHeight());
   }

   @Override
   public void updateColorTransform() {
      // With no parent transform the own one is used unchanged; with only a parent transform that
      // one is used; only when both exist are they multiplied into a reused composite buffer.
      float[] transform = this.parent != null ? this.parent.getCompositeColorTransform() : null;
      if (transform == null) {
         transform = this.myColorTransform;
         this.myCompositeColorTransform = null;
      } else if (this.myColorTransform == null) {
         this.myCompositeColorTransform = null;
      } else {
         if (this.myCompositeColorTransform == null) {
            this.myCompositeColorTransform = ColorMatrix.identityMatrix();
         }

         transform = ColorMatrix.multiplyInto(this.myColorTransform, transform, this.myCompositeColorTransform);
      }

      this.myColorTransformInvalid = false;
      // When neither transform exists the corner colors are left as they are.
      if (transform != null) {
         this.setQuadVertexTransform(0, transform);
         this.setQuadVertexTransform(1, transform);
         this.setQuadVertexTransform(2, transform);
         this.setQuadVertexTransform(3, transform);
      }
   }
}
