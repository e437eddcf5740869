/*
 * Sizes and draws the play screen backdrop from two textures: a strip 1024 units wide and 512
 * tall, repeated side by side across the graphic width, and one quad covering the rest of the
 * height. The constructor derives width, height and repeat count from the area size once, then
 * builds the quads and loads the textures. Each draw call places every quad using
 * PlayScreen.bRegPoint and PlayScreen.bScale, drawing the repeated strip first and the single quad
 * after it.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PlayBackground {
  @SuppressWarnings("unused")
  private final static String TAG = "PlayBackground";
  
  /**
   * Vertex data is interleaved at five floats per vertex, three for position and then two for
   * texture coordinates, which is why draw uses a 20-byte stride and starts the texture-coordinate
   * read at float 3.
   */
  private FloatBuffer lowerVertexBuffer;
  private FloatBuffer upperVertexBuffer;
  private ShortBuffer drawListBuffer;
  
  /**
   * GL texture handles returned by TextureLoader; they are -1 until loadTexture runs in the
   * constructor.
   */
  private int lowerTexture = -1;
  private int upperTexture = -1;
  
  private float alpha = 1.0f;
  
  /**
   * Only y is set. It is chosen so that the graphic spans from regPoint.y to the area height, and
   * it goes negative when the graphic is taller than the area (720 - 768 = -48 in the 1280x720
   * case).
   */
  private PointF regPoint = new PointF();
  
  private int graphicWidth = 0;
  private int graphicHeight = 0;
  
  /**
   * Number of strip copies. It is at least 1 because the width is never below 1024.
   */
  private int repitition = 1;
  
  private PointF position = new PointF(0, 0);
  
  public PlayBackground(PointF _areaSize){
    // GAME_AREA_RATIO is 5:3. For a wider area, the graphic width follows the area width and
    // the height is 0.6 of it. Otherwise the height follows the area and the width is 5/3 of it.
    // Example: a 1280x720 area gives width 2048 and height 768.
    if(_areaSize.x / _areaSize.y > GameSurfaceRenderer.GAME_AREA_RATIO) {
      // The width is rounded up to 1024 times a power of two so it splits evenly into 1024-wide
      // strips. The height is not rounded.
      this.graphicWidth = getPowerOfTwo(_areaSize.x);
      this.graphicHeight = (int)(0.6f * _areaSize.x);
    } else {
      this.graphicWidth = getPowerOfTwo(_areaSize.y * GameSurfaceRenderer.GAME_AREA_RATIO);
      this.graphicHeight = (int)_areaSize.y;
    }
    
    // This division is exact for the same reason, so 2048 gives 2 copies.
    this.repitition = this.graphicWidth / 1024;
    
    this.regPoint.y = _areaSize.y - this.graphicHeight;
    
    this.lowerVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 512, 1024);
    // With a height of 512 or less the strip covers everything, so the upper buffer stays null and
    // draw skips it. The upper quad is 10 units taller than the leftover height: a height of 768
    // gives 266, which overlaps the strip by 10.
    if(graphicHeight > 512) {
      this.upperVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, this.graphicHeight + 10 - 512, this.graphicWidth);
    }
    
    this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
    loadTexture();
  }
  
  /**
   * Doubles from 1024 until the value is reached, returning the smallest 1024 * 2^k not below val.
   * For example, 1024 stays 1024, while 1025 and 1280 both give 2048.
   */
  private int getPowerOfTwo(float val) {
    int result = 1024;
    while(result < val){
      result *= 2;
    }
    return result;
  }
  
  private void loadTexture(){
    this.lowerTexture = TextureLoader.loadTextureFromAsset("img/play_screen/play_bg_repeater.png");
    this.upperTexture = TextureLoader.loadTextureFromAsset("img/play_screen/play_bg_upper.png");
  }
  
  /**
   * Reloads both textures and overwrites the stored handles; the vertex buffers are kept.
   */
  public void refreshTexture() {
    loadTexture();
  }
  
  public void draw(GameSurfaceRenderer renderer) {
    GLES20.glUniform1f(renderer.iAlpha, this.alpha);

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    
    // Copy i is shifted i * 1024 graphic units along x. Its y places the 512-unit strip at the end
    // of the graphic height, from regPoint.y + graphicHeight - 512 (208 in the example) up to the
    // area height.
    for(int i = 0 ; i < this.repitition ; i++) {
      lowerVertexBuffer.position(0);
      GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, lowerVertexBuffer);
      lowerVertexBuffer.position(3);
      GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, lowerVertexBuffer);
      
      Matrix.setIdentityM(renderer.m_fIdentity, 0);
      Matrix.translateM(renderer.m_fIdentity, 0,
          PlayScreen.bRegPoint.x + (this.position.x + (i * 1024)) * PlayScreen.bScale,
          PlayScreen.bRegPoint.y + (this.position.y + (this.regPoint.y + this.graphicHeight - 512)) * PlayScreen.bScale, 1.0f);
      // Builds projection * view * model into m_fVPMatrix, then scales the quad's vertices by
      // bScale in x and y and by 0 in z. The translation above is already multiplied by bScale, so
      // both end up in the same drawn units.
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
      Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.bScale, PlayScreen.bScale, 0.0f);
      GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
      // Bind texture to fragment shader
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.lowerTexture);
      GLES20.glUniform1i(renderer.iTexLoc, 0);

      // The six shared indices draw the quad as two triangles.
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
    
    if(upperVertexBuffer != null) {
      upperVertexBuffer.position(0);
      GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, upperVertexBuffer);
      upperVertexBuffer.position(3);
      GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, upperVertexBuffer);
      
      Matrix.setIdentityM(renderer.m_fIdentity, 0);
      // The single quad starts at regPoint.y without the strip's offset. It is not repeated, since
      // its width is already the full graphicWidth.
      Matrix.translateM(renderer.m_fIdentity, 0, PlayScreen.bRegPoint.x + this.position.x * PlayScreen.bScale,
          PlayScreen.bRegPoint.y + (this.position.y + this.regPoint.y) * PlayScreen.bScale, 1.0f);
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
      Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.bScale, PlayScreen.bScale, 0.0f);
      GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
      // Bind texture to fragment shader
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.upperTexture);
      GLES20.glUniform1i(renderer.iTexLoc, 0);

      GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
  }
  
  public void destroy() {
    
  }
}
