/*
 * Flipbook sprite that shows frames[0] when built, then on each update while playing advances
 * frameIndex by frameStep and shows the frame at frameIndex modulo the frame count, until setFrame
 * or stop freezes it.
 */
package app.display;

public class AnimatedSprite extends TexturedQuad {
	private final TextureRegion[] frames;
	private final boolean looping;
	private final int frameStep;
	
	
	private boolean playing;
	
	private int frameIndex;
	

	
	public AnimatedSprite(TextureRegion[] frames) {
		super(frames[0]);
		this.myUpdateIsEnable = true;
		this.frames = frames;
		frameIndex = 0;
		frameStep = 1;
		looping = true;
		playing = true;
	}
	

	/**
	 * Freezes playback and shows the given frame, wrapped by modulo, so 7 on a 5-frame sprite
	 * shows frame 2; a negative number fails the array lookup.
	 */
	public void setFrame(int frameNumber) {
		playing = false;
		frameIndex = frameNumber;
		setTexture(frames[frameIndex % frames.length]);
	}
	

	public int getFrameCount() {
		if (frames == null)
			return 0;
		else
			return frames.length;
	}
	

	public TextureRegion[] getTextures() {
		return frames;
	}
	
	@Override
	protected void doUpdateTransform() {
		if (!playing) {
			return;
		}
		frameIndex += frameStep;
		
		if (!looping && frameIndex >= frames.length) {
			if (frameIndex > frames.length - 1) {
				setFrame(frames.length - 1);
			}
			return;
		}
		
		setTexture(frames[frameIndex % frames.length]);
	}
	

	public void stop() {
		playing = false;
	}
	

	public int getFrame() {
		return frameIndex;
	}
	
}
