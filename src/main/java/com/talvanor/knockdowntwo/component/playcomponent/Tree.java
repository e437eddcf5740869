package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.data.TreeData;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * Trunk sprite that sits on a platform. It draws relative to that platform and adds its collision
 * shapes as fixtures on the platform's body instead of owning a body.
 */
public class Tree {
	// Tag for logging
	private static final String TAG = "Tree";
	private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private String texturePath;
    private int texture = -1;
    // Position
    private PointF position;
    private Platform platformAttachedTo;
    // Texture's alpha value
    private float alpha = 1.0f;
	
	/**
	 * @Description Constructor
	 */
	public Tree(TreeData data, Body platformBody, Platform platformAttachedTo) {
		this.position = new PointF(data.x, data.y);
		this.platformAttachedTo = platformAttachedTo;
		
		// Shape offsets and sizes are in pixels relative to the tree's position. They are divided
		// by 100 below to get Box2D units.
		PointF firstB2ShapePosition = new PointF();
		PointF firstB2ShapeDimention = new PointF();
		PointF secondB2ShapePosition = new PointF();
		PointF secondB2ShapeDimention = new PointF();
		
		// Configure vertex by size type
		switch (data.sizeType) {
			// Any other sizeType matches no case. vertexBuffer and texturePath then stay null
			// and both boxes keep zero size.
			case TreeData.SIZE_TYPE_SMALL:
				// Init vertex's buffer
				// 128px x 64px
				this.vertexBuffer = OpenGLUtils.createVertexBuffer(-128/2f, -64/2f, 128/2f, 64/2f);
			    
			    // Trunk's texture file name
			    this.texturePath = "img/play_screen/trunk_small.png"; 
			    
			    firstB2ShapePosition.set(-13f, -3f);
			    firstB2ShapeDimention.set(32f, 86f);
			    secondB2ShapePosition.set(6f, -23f);
			    secondB2ShapeDimention.set(30f, 10f);
			    break;
			case TreeData.SIZE_TYPE_MEDIUM:
				// Init vertex's buffer
				// 256px x 64px
				this.vertexBuffer = OpenGLUtils.createVertexBuffer(-256/2f, -64/2f, 256/2f, 64/2f);
			    
			    // Trunk's texture file name
			    this.texturePath = "img/play_screen/trunk_medium.png";
			    
			    firstB2ShapePosition.set(-13f, -41f);
			    firstB2ShapeDimention.set(32f, 136f);
			    secondB2ShapePosition.set(6f, -87f);
			    secondB2ShapeDimention.set(30f, 10f);
				break;
			case TreeData.SIZE_TYPE_LARGE:
				// Init vertex's buffer
				// 256px x 64px
				this.vertexBuffer = OpenGLUtils.createVertexBuffer(-256/2f, -64/2f, 256/2f, 64/2f);
			    
			    // Trunk's texture file name
			    this.texturePath = "img/play_screen/trunk_large.png";
			    
			    firstB2ShapePosition.set(-13f, -22f);
			    firstB2ShapeDimention.set(32f, 174f);
			    secondB2ShapePosition.set(6f, -87f);
			    secondB2ShapeDimention.set(30f, 10f);
				break;
			// Xlarge and xxlarge anchor the quad at its corner (0,0 to 256,64) instead of its center,
			// so their shape offsets are measured from that corner.
			case TreeData.SIZE_TYPE_XLARGE:
				// Init vertex's buffer
				this.vertexBuffer = OpenGLUtils.createVertexBuffer(0f, 0f, 256f, 64f);
			    
			    // Trunk's texture file name
			    this.texturePath = "img/play_screen/trunk_xlarge.png";

			    firstB2ShapePosition.set(18f, 120f);
			    firstB2ShapeDimention.set(32f, 200f);
			    secondB2ShapePosition.set(37f, 42f);
			    secondB2ShapeDimention.set(30f, 10f);
				break;
			case TreeData.SIZE_TYPE_XXLARGE:
				// Init vertex's buffer
				this.vertexBuffer = OpenGLUtils.createVertexBuffer(0f, 0f, 256f, 64f);
			    
			    // Trunk's texture file name
			    this.texturePath = "img/play_screen/trunk_xxlarge.png";
			    
			    firstB2ShapePosition.set(17f, 138f);
			    firstB2ShapeDimention.set(32f, 236f);
			    secondB2ShapePosition.set(36f, 43f);
			    secondB2ShapeDimention.set(30f, 10f);
				break;
		}
	    // Init draw list's buffer
        this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
        // Load texture
        this.loadTexture();
        
        // Add Box2D fixtures to the platform's body
        // First Box2D shape
		PolygonShape shape = new PolygonShape();
		// setAsBox takes half-extents and a center in the body's local frame. For the small size the box
		// is 0.16 x 0.43 half-extents, and with data = (200, 50) the center is (1.87, 0.47).
		shape.setAsBox(
				(firstB2ShapeDimention.x/2f)/PlayScreen.WORLD_SCALE,
				(firstB2ShapeDimention.y/2f)/PlayScreen.WORLD_SCALE,
				new Vec2(
						(this.position.x + firstB2ShapePosition.x)/PlayScreen.WORLD_SCALE,
						(this.position.y + firstB2ShapePosition.y)/PlayScreen.WORLD_SCALE),
				0);

		// Restitution 0.4 makes the trunk bounce things back.
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.restitution = 0.4f;
		
		platformBody.createFixture(fixtureDef);
		
		// Second Box2D shape, tilted by -35 degrees
		shape = new PolygonShape();
		// Half-extents 0.15 x 0.05, rotated by -35 degrees, which is about -0.611 radians.
		shape.setAsBox(
				(secondB2ShapeDimention.x/2f)/PlayScreen.WORLD_SCALE,
				(secondB2ShapeDimention.y/2f)/PlayScreen.WORLD_SCALE,
				new Vec2(
						(this.position.x + secondB2ShapePosition.x)/PlayScreen.WORLD_SCALE,
						(this.position.y + secondB2ShapePosition.y)/PlayScreen.WORLD_SCALE),
				(float) -(35*Math.PI/180));

		// The same FixtureDef is reused, so the second fixture also gets restitution 0.4. Only the
		// shape is swapped.
		fixtureDef.shape = shape;
		
		platformBody.createFixture(fixtureDef);
	}
	
	/**
	 * @Description Load texture
	 */
	private void loadTexture() {
		// Load texture to memory
        this.texture = TextureLoader.loadTextureFromAsset(this.texturePath);
	}
	
	/**
	 * @Description Refresh texture when OpenGL context has recently recreated
	 */
	public void refreshTexture() {
		this.loadTexture();
	}
	
	/**
	 * @Description Draw own graphic
	 * @param renderer Game's renderer
	 */
	public void draw(GameSurfaceRenderer renderer) {
		((Buffer) vertexBuffer).position(0);
	    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // For texture
	    ((Buffer) vertexBuffer).position(3);
	    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // Configure matrix
	    Matrix.setIdentityM(renderer.m_fIdentity, 0);
	    // The platform's current x and y are added each frame, so the trunk follows the platform
	    // as it moves. The sum is in play-space units before scaling by poScale.
	    Matrix.translateM(renderer.m_fIdentity, 0,
	    		PlayScreen.poRegPoint.x + (this.platformAttachedTo.getX() + this.position.x) * PlayScreen.poScale,
	    		PlayScreen.poRegPoint.y + (this.platformAttachedTo.getY() + this.position.y) * PlayScreen.poScale, 1);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
	    // Only poScale is applied, with no per-instance scale. A z scale of 0 flattens depth.
	    Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
	    GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
	    // For texture
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
	    GLES20.glUniform1i(renderer.iTexLoc, 0);
	    // For texture's alpha
	    GLES20.glUniform1f(renderer.iAlpha, this.alpha);
	    // Draw
	    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}
	
	public void destroy(World box2dWorld) {
	}

}
