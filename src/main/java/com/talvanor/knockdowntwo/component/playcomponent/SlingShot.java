/*
 * Tracks a drag on a slingshot and draws it in two passes. onTouchEvent only records the latest
 * point and which action arrived. update, called from the game loop, turns those flags into state:
 * a press close enough to the center enables stretching, moves recompute the seat position and
 * launch force, and lifting sets isReleased. Each seat move makes a later update rebuild the two
 * belt quads running from the band anchors to the seat. drawBack renders the rear wood and back
 * belt, and drawFront renders the seat, front belt and front wood, so anything drawn between the
 * two calls appears inside the sling.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;

@SuppressWarnings("unused")
public class SlingShot {
  private final static String TAG = "SlingShot";
  /**
   * The seat's distance from the center is clamped to at least this value, and at rest the seat
   * sits exactly this far from the center on the -x side.
   */
  private final static float MINIMUM_SEAT_DIST = 15.0f;
  
  /**
   * These offsets are added to the constructor's position in the same world units; setPosition
   * reapplies them.
   */
  private final static PointF CENTER_POS = new PointF(33.0f, 15.0f);
  private final static PointF FRONT_BAND_POS = new PointF(21.0f, 15.0f);
  private final static PointF BACK_BAND_POS = new PointF(44.0f, 14.0f);
  
  private FloatBuffer woodVertexBuffer;
  private FloatBuffer seatVertexBuffer;
  private FloatBuffer frontBeltVertexBuffer;
  private FloatBuffer backBeltVertexBuffer;
  
  private ShortBuffer drawListBuffer;
  
  private int woodBackTexture = -1;
  private int woodFrontTexture = -1;
  private int beltTexture = -1;
  private int seatTexture = -1;

  /**
   * 180 degrees (π radians in angleRadian) means the seat lies on the -x side of the center, which
   * is the rest pose.
   */
  private float angleDegree = 180.0f;
  
  private float backBeltAngleDegree = 0.0f;
  private float frontBeltAngleDegree = 0.0f;
  
  private float alpha = 1.0f;
  
  /**
   * Launch vector pointing opposite to the pull, with a length equal to the clamped seat distance.
   * forceChanged is raised on each recompute and lowered only by reset.
   */
  public PointF force = new PointF();
  public boolean forceChanged = false;
  
  public float angleRadian = (float) Math.PI;
  public boolean stretchabled = false;
  /**
   * Set by update when a stretched sling is let go; nothing in this class sets it back to false,
   * reset included.
   */
  public boolean isReleased = false;
  
  /**
   * These are pending-event flags written by onTouchEvent and consumed by update.
   */
  private boolean isSeatChanged = false;
  private boolean isActionDown = false;
  private boolean isActionUp = false;
  private boolean isActionMove = false;
  private PointF touchPosition;
  
  /**
   * While this is false, onTouchEvent ignores every event.
   */
  public boolean enabled = false;

  private PointF position;
  public PointF centerPosition;
  public PointF seatPosition;
  private PointF frontBandPos;
  private PointF backBandPos;
  
  private Body baseB2Body;
  
  public SlingShot(PointF _position, World box2Dworld){
    this.position = _position;
    this.centerPosition = new PointF(this.position.x + CENTER_POS.x, this.position.y + CENTER_POS.y);
    this.seatPosition = new PointF(this.centerPosition.x - MINIMUM_SEAT_DIST, this.centerPosition.y);
    this.frontBandPos = new PointF(this.position.x + FRONT_BAND_POS.x, this.position.y + FRONT_BAND_POS.y);
    this.backBandPos = new PointF(this.position.x + BACK_BAND_POS.x, this.position.y + BACK_BAND_POS.y);
    
    this.woodVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128, 64);
    this.seatVertexBuffer = OpenGLUtils.createVertexBuffer(-8, -6, 8, 10);
    this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
    
    // The belts need seatPosition and both anchors, so they are built after those are set.
    createBeltVertices();
    loadTexture();
  }
  
  private void loadTexture(){
    this.woodBackTexture = TextureLoader.loadTextureFromAsset("img/play_screen/slingshot_back.png");
    this.woodFrontTexture = TextureLoader.loadTextureFromAsset("img/play_screen/slingshot_front.png");
    this.seatTexture = TextureLoader.loadTextureFromAsset("img/play_screen/seat.png");
    this.beltTexture = TextureLoader.loadTextureFromAsset("img/play_screen/belt.png");
  }
  
  public void refreshTexture() {
    loadTexture();
  }
  
  /**
   * Recomputes every derived point and puts the seat back at rest as a new object, which replaces
   * the public seatPosition reference. The belt quads are not rebuilt here; reset, or update after
   * a seat move, rebuilds them.
   */
  public void setPosition(PointF _position) {
    this.position = _position;
    this.centerPosition = new PointF(this.position.x + CENTER_POS.x, this.position.y + CENTER_POS.y);
    this.seatPosition = new PointF(this.centerPosition.x - MINIMUM_SEAT_DIST, this.centerPosition.y);
    this.frontBandPos = new PointF(this.position.x + FRONT_BAND_POS.x, this.position.y + FRONT_BAND_POS.y);
    this.backBandPos = new PointF(this.position.x + BACK_BAND_POS.x, this.position.y + BACK_BAND_POS.y);
  }
  
  private void calculateStretching(float _x, float _y) {
    // atan2 takes y first and returns the angle from the center to the touch, in the range -π to
    // π.
    this.angleRadian = (float)Math.atan2(_y - this.centerPosition.y, _x - this.centerPosition.x);
    this.angleDegree = (float)((this.angleRadian * 180.0f) / Math.PI);
    
    float _seatDist = (float)Math.sqrt(Math.pow(_x - this.centerPosition.x, 2) + Math.pow(_y - this.centerPosition.y, 2));
    // Below 15 the distance becomes 15. Above 27 with the angle between 75 and 105 degrees (a pull
    // along +y) it is held to 27. Otherwise, anything above 75 becomes 75. So a touch 45 units
    // along +y gives 27, and one 80 units along -x gives 75.
    if(_seatDist < MINIMUM_SEAT_DIST) {
      _seatDist = MINIMUM_SEAT_DIST;
    } else if(_seatDist > 27.0f && this.angleDegree > 75.0f && this.angleDegree < 105.0f) {
      _seatDist = 27.0f;
    } else if(_seatDist > 75.0f) {
      _seatDist = 75.0f;
    }
       
    // Places the seat at the clamped distance along the touch direction, as a rotation of (dist,
    // 0). For example, center (33, 15) and touch (3, 15) give angle π, distance 30 and seat (3,
    // 15).
    this.seatPosition.x = this.centerPosition.x + ((float)Math.cos(this.angleRadian)) * (_seatDist) - ((float)Math.sin(this.angleRadian)) * (0.0f);          
    this.seatPosition.y = this.centerPosition.y + ((float)Math.cos(this.angleRadian)) * (0.0f) + ((float)Math.sin(this.angleRadian)) * (_seatDist);
    
    // The belts are rebuilt in update, not here.
    this.isSeatChanged = true;
    
    // Reversing the pull angle points the force away from the touch; the (3, 15) example gives a
    // force angle of 0 and a force of (30, 0).
    float _forceRadian = this.angleRadian - (float) Math.PI;
    
    this.force.x = ((float)Math.cos(_forceRadian)) * (_seatDist);          
    this.force.y = ((float)Math.sin(_forceRadian)) * (_seatDist);
    this.forceChanged = true;
    
  }
  
  /**
   * Each belt is a quad whose length is the distance from its anchor to the seat, and the draw
   * methods rotate it by the anchor-to-seat angle. At rest with position (0, 0), the front anchor
   * (21, 15) to seat (18, 15) gives length 3 at 180 degrees. The back anchor (44, 14) gives about
   * 26.02 at about 177.8 degrees.
   */
  private void createBeltVertices() {
    if(this.frontBeltVertexBuffer != null) {
      this.frontBeltVertexBuffer = null;
    }
    if(this.backBeltVertexBuffer != null) {
      this.backBeltVertexBuffer = null;
    }

    this.frontBeltAngleDegree = (float)(Math.atan2(this.seatPosition.y - this.frontBandPos.y, this.seatPosition.x - this.frontBandPos.x) * (180 / Math.PI));
    float _frontBeltWidth = (float)Math.sqrt(Math.pow(this.seatPosition.x - this.frontBandPos.x, 2) + Math.pow(this.seatPosition.y - this.frontBandPos.y, 2));
    this.frontBeltVertexBuffer = OpenGLUtils.createVertexBuffer(-3, 0, 3, _frontBeltWidth);
    
    this.backBeltAngleDegree = (float)(Math.atan2(this.seatPosition.y - this.backBandPos.y, this.seatPosition.x - this.backBandPos.x) * (180 / Math.PI));
    float _backBeltWidth = (float)Math.sqrt(Math.pow(this.seatPosition.x - this.backBandPos.x, 2) + Math.pow(this.seatPosition.y - this.backBandPos.y, 2));
    this.backBeltVertexBuffer = OpenGLUtils.createVertexBuffer(-3, 0, 3, _backBeltWidth);
  }
  
  /**
   * Returns to the rest pose and rebuilds the belts immediately. force becomes a new object, so
   * any reference taken earlier keeps its old values. enabled and isReleased are left unchanged.
   */
  public void reset() {
    this.isActionDown = false;
    this.isActionUp = false;
    this.isActionMove = false;
    this.touchPosition = null;
    this.forceChanged = false;
    this.force = new PointF();
    this.stretchabled = false;
    this.seatPosition.x = this.centerPosition.x - MINIMUM_SEAT_DIST;
    this.seatPosition.y = this.centerPosition.y;
    this.angleDegree = 180.0f;
    this.angleRadian = (float) Math.PI;
    createBeltVertices();
  }
  
  public void update() {
    // This check runs before touch handling, so a seat moved during this call gets its belts
    // rebuilt on the following update.
    if(this.isSeatChanged) {
      this.isSeatChanged = false;
      createBeltVertices();
    }
    
    // The else-if chain handles one action per call. If down and up both arrive before an update,
    // down is handled now and the still-set up flag is handled on the next call.
    if(this.isActionDown) {
      this.isActionDown = false;
      float _touchDist = (float)Math.sqrt(Math.pow(this.touchPosition.x - this.centerPosition.x, 2) + Math.pow(this.touchPosition.y - this.centerPosition.y, 2));
      // Dividing 120 by poScale turns a fixed drawn radius into world units, so with poScale 2 a
      // press must land within 60 units of the center. A press farther out leaves stretching off,
      // so the later moves and the release do nothing.
      if(_touchDist < (120.0f / PlayScreen.poScale)) {
        this.stretchabled = true;
        calculateStretching(this.touchPosition.x, this.touchPosition.y);
      }
    } else if(this.isActionUp) {
      this.isActionUp = false;
      // A release only counts after a valid press, and the seat stays where it was until reset.
      if(stretchabled) {
        this.stretchabled = false;
        this.isReleased = true;
      }
    } else if(this.isActionMove) {
      this.isActionMove = false;
      if(stretchabled) {
        calculateStretching(this.touchPosition.x, this.touchPosition.y);
      }
    }
  }
  
  public void onTouchEvent(int _action, PointF _point){
    if(this.enabled) {
      // The point is stored for every action, including actions that set no flag, so only the
      // latest point reaches update. It must be in the same world units as centerPosition.
      this.touchPosition = _point;
      if(_action == MotionEvent.ACTION_DOWN) {
        this.isActionDown = true;
      } else if(_action == MotionEvent.ACTION_UP) {
        this.isActionUp = true;
      } else if(_action == MotionEvent.ACTION_MOVE) {
        this.isActionMove = true;
      }
    }
  }
  
  public void drawBack(GameSurfaceRenderer renderer) {
    GLES20.glUniform1f(renderer.iAlpha, this.alpha);
    this.woodVertexBuffer.position(0);
    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, this.woodVertexBuffer);
    this.woodVertexBuffer.position(3);
    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, this.woodVertexBuffer);
    
    Matrix.setIdentityM(renderer.m_fIdentity, 0);
    // The position is scaled by poScale and offset by poRegPoint. scaleM then scales the quad's
    // own vertices by poScale and flattens z, after projection * view * model has been built.
    Matrix.translateM(renderer.m_fIdentity, 0, PlayScreen.poRegPoint.x + this.position.x * PlayScreen.poScale, PlayScreen.poRegPoint.y + this.position.y * PlayScreen.poScale, 1.0f);
    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
    Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0.0f);
    GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
    
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.woodBackTexture);
    GLES20.glUniform1i(renderer.iTexLoc, 0);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    
    // backend belt
    if(this.backBeltVertexBuffer != null) {
      this.backBeltVertexBuffer.position(0);
      GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, this.backBeltVertexBuffer);
      this.backBeltVertexBuffer.position(3);
      GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, this.backBeltVertexBuffer);
      
      Matrix.setIdentityM(renderer.m_fIdentity, 0);
      // The back belt's quad starts at its anchor and is rotated by the anchor-to-seat angle so
      // that its far end reaches the seat.
      Matrix.translateM(renderer.m_fIdentity, 0, PlayScreen.poRegPoint.x + this.backBandPos.x * PlayScreen.poScale, PlayScreen.poRegPoint.y + this.backBandPos.y * PlayScreen.poScale, 1.0f);
      Matrix.rotateM(renderer.m_fIdentity, 0, this.backBeltAngleDegree, 0.0f, 0.0f, 1.0f);
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
      Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0.0f);
      GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
      
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.beltTexture);
      GLES20.glUniform1i(renderer.iTexLoc, 0);
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
  }
  
  public void drawFront(GameSurfaceRenderer renderer) {
    GLES20.glUniform1f(renderer.iAlpha, this.alpha);
    this.seatVertexBuffer.position(0);
    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, this.seatVertexBuffer);
    this.seatVertexBuffer.position(3);
    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, this.seatVertexBuffer);
    
    Matrix.setIdentityM(renderer.m_fIdentity, 0);
    Matrix.translateM(renderer.m_fIdentity, 0,
        PlayScreen.poRegPoint.x + this.seatPosition.x * PlayScreen.poScale,
        PlayScreen.poRegPoint.y + this.seatPosition.y * PlayScreen.poScale, 1.0f);
    // angleDegree - 180 is 0 at rest, so the seat texture is unrotated there, and it follows the
    // pull otherwise: a pull at 90 degrees rotates the seat by -90.
    Matrix.rotateM(renderer.m_fIdentity, 0, (this.angleDegree - 180.0f), 0.0f, 0.0f, 1.0f);
    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
    Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0.0f);
    GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
    // Bind texture to fragment shader
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.seatTexture);
    GLES20.glUniform1i(renderer.iTexLoc, 0);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    
    // frontend belt
    if(this.frontBeltVertexBuffer != null) {
      this.frontBeltVertexBuffer.position(0);
      GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, this.frontBeltVertexBuffer);
      this.frontBeltVertexBuffer.position(3);
      GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, this.frontBeltVertexBuffer);
      
      Matrix.setIdentityM(renderer.m_fIdentity, 0);
      Matrix.translateM(renderer.m_fIdentity, 0,
          PlayScreen.poRegPoint.x + this.frontBandPos.x * PlayScreen.poScale,
          PlayScreen.poRegPoint.y + this.frontBandPos.y * PlayScreen.poScale, 1.0f);
      Matrix.rotateM(renderer.m_fIdentity, 0, this.frontBeltAngleDegree, 0.0f, 0.0f, 1.0f);
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
      Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
      Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0.0f);
      GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
      
      GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
      GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.beltTexture);
      GLES20.glUniform1i(renderer.iTexLoc, 0);
      GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }
    
    // The front wood is drawn last in this pass, after the seat and front belt.
    this.woodVertexBuffer.position(0);
    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, this.woodVertexBuffer);
    this.woodVertexBuffer.position(3);
    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * 4, this.woodVertexBuffer);
    
    Matrix.setIdentityM(renderer.m_fIdentity, 0);
    Matrix.translateM(renderer.m_fIdentity, 0, PlayScreen.poRegPoint.x + this.position.x * PlayScreen.poScale, PlayScreen.poRegPoint.y + this.position.y * PlayScreen.poScale, 1.0f);
    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
    Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0.0f);
    GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
    
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.woodFrontTexture);
    GLES20.glUniform1i(renderer.iTexLoc, 0);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
  }
  
  /**
   * Only drops the buffer references. Calling drawBack or drawFront afterwards fails on the null
   * wood and seat buffers.
   */
  public void destroy() {
    this.woodVertexBuffer = null;
    this.seatVertexBuffer = null;
    this.drawListBuffer = null;
    this.backBeltVertexBuffer = null;
    this.frontBeltVertexBuffer = null;
  }
}
