/*
 * Holds a sprite sheet: images loaded by id, one list of frame rectangles per image bank, and
 * animations made of poses whose parts each pick a frame and a bank. load fills the rectangles and
 * animations, loadImages fills the images, and draw composes a pose from its parts with optional
 * mirroring. clear and releaseImages drop the data again. A part's bank indexes both frames and
 * images, so both must follow the same order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final  class SpriteSheet {
	public Image[] images;
	 public int animationCount ;
	public byte frameCount;
	public DataReader reader;
	public FrameRect[][] frames;
	public Animation[] animations;
	public Rect region ;
	
	public SpriteSheet(){
		this.reader = new DataReader();
		this.region = new Rect();
		new Rect();
	}
	
	
 /**
  * One image per id, in the same order, so images[i] pairs with frames[i].
  */
 public final void loadImages(int[] imageIds){
	 this.images = new Image[imageIds.length];
	 int i=0;
	 while(i<imageIds.length){

		 this.images[i] = SpriteLoader.loadImage(imageIds[i]);
		 i=(i+1)|0;
	 }
	 
 }

/**
 * Drops only the images; frames and animations stay until clear.
 */
public final void releaseImages(){
	if(this.images != null){
		byte i=0;
		while(i < this.images.length){
			if(this.images[i] != null) {
				this.images[i] = null;
			}
			i=(byte)((i+1)|0);
		}
	}
	if(this.images != null){
		this.images = null;
	}
}

/**
 * Drops part arrays, poses, animations and frame lists and sets animationCount to 0, keeping the
 * images; expects animationCount to match the animations array.
 */
public final void clear(){
	int i=0;
	int j=0;
	int k;
	int l = this.animationCount;
	
	if(this.animations != null){
		i=0;
		k=this.animationCount;
		
		while(i<k){
			j=0;
			l=this.animations[i].poseCount;
			while(j<l){
				if(this.animations[i].poses[j].parts != null){
					this.animations[i].poses[j].parts = null;
				}
			
				j=(j+1)|0;
			}
			
			this.animations[i].poseCount=0;
			
			if(this.animations[i].poses != null){
				this.animations[i].poses = null;
			}
			
			i=(i+1)|0;
		}
		this.animations = null;
	}

	if(this.frames != null){
		i=0;
		while(i<this.frames.length){
			if(this.frames[i] != null){
				this.frames[i] = null;
			}
			
			i=(i+1)|0;
		}
		this.frames=null;
	}

	this.animationCount = 0;
}

/**
 * Returns 0 for an index outside 0 to animationCount - 1.
 */
public final int getAnimationLength(int index){

	int l=0;
	
	if(index<animationCount && index>=0){
		l=animations[index].length;
	}
	
	return l;
}

/**
 * Reads sequentially, so adding, dropping or reordering a field shifts every later read. The order
 * is: a byte bank count; per bank, a short and then rectangles of four shorts; a short animation
 * count; per animation, pose count, one skipped short and length; per pose, part count, width and
 * three skipped shorts; per part, x, y and frame shorts, a flipped boolean and a bank byte.
 */
public final void load(int resourceId){
	SpriteLoader.getSize(resourceId);
	this.frameCount = DataReader.readByte();

	this.frames = new FrameRect[frameCount][];
	int i=0;
	while(i<frameCount){
		int frameCount =DataReader.readShort();
		// The list is sized by the stored short, while that value >> 3 rectangles are read; a
		// value of 32 fills slots 0 to 3.
		this.frames[i]=new FrameRect[frameCount];
		short[] rect=new short[4];
		int f=0;
		// each rectangle takes 8 bytes
		while(f<frameCount >> 3){
			int c=0;
			while(c<4){
				rect[c]=DataReader.readShort();
				c=(c+1)|0;
			}
			this.frames[i][f]=new FrameRect(rect[0],rect[1],rect[2],rect[3]);
			f=(f+1)|0;
		}
		i=(i+1)|0;
	}
	this.animationCount =DataReader.readShort();
	this.animations=new Animation[this.animationCount];
	i=0;
	while(i<this.animationCount){
		short poseCount=DataReader.readShort();
		DataReader.readShort();
		short length=DataReader.readShort();
		this.animations[i]=new Animation();
		this.animations[i].poseCount=poseCount;
		this.animations[i].length=length;
		this.animations[i].poses=new AnimPose[poseCount];
		int p=0;
		while(p<poseCount){
			short partCount=DataReader.readShort();
			short width=DataReader.readShort();
			DataReader.readShort();
			DataReader.readShort();
			DataReader.readShort();
			this.animations[i].poses[p]=new AnimPose();
			this.animations[i].poses[p].partCount=partCount;
			this.animations[i].poses[p].width=width;
			this.animations[i].poses[p].parts=new SpritePart[partCount];						
			int k=0;
			while(k<partCount){
				AnimPose pose1=this.animations[i].poses[p];
				SpritePart spritePart= new SpritePart();
				spritePart.x= DataReader.readShort();
				spritePart.y= DataReader.readShort();
				spritePart.frame= DataReader.readShort();
				spritePart.flipped= DataReader.readBoolean();
				spritePart.bank= DataReader.readByte();
				
				pose1.parts[k] =spritePart;
				k=(k+1)|0;
			}

			p=(p+1)|0;
		}
		i=(i+1)|0;
	}

}

/**
 * Draws each part of one pose at the origin plus the part offset. The flip flag mirrors placement
 * within the pose width, and each part's flipped flag inverts it for that part.
 */
public final void draw(Graphics g, ImageDrawer graphicsDriver, boolean flip, int animIndex, int poseIndex, int originX, int originY, int transform){
	int i=0;

	int c=0;
	int x=0;
	int y=0;
	int f=0;
	int bank=0;
	int w=0;
	int h=0;
	int x2=0;
	int y2=0;
	int asize=animIndex;
	int psize=poseIndex;
	if(this.animations==null) return;
	if(asize<0 || psize >= this.animations[asize].poseCount) return;
	i=0;
	int poseCount=this.animations[asize].poses[psize].partCount;
	while(i<poseCount){
		AnimPose pose=null;
		c=(pose=this.animations[asize].poses[psize]).parts[i].x;
		y=pose.parts[i].y;
		f=pose.parts[i].frame;
		bank=pose.parts[i].bank;
		w=pose.width;
		h=this.frames[bank][f].width;
		x2=this.frames[bank][f].height;
		y2=this.frames[bank][f].srcY;
		int x3,y3,w3,h3;
		y3=y+originY;
		h3=this.frames[bank][f].srcX;
		w3 = x2;
		x3 = h;
		boolean flip2=flip;
		if(flip){
			// Mirrors the part inside the pose width: with width 40, part x 5 and frame width 10,
			// x is origin + 25 instead of origin + 5.
			x3=originX+(w-c-h);
			h3=this.frames[bank][f].srcX;
		}else{
			x3=c+originX;
			h3=this.frames[bank][f].srcX;
		}
		if(pose.parts[i].flipped){
			flip2=!flip;
		}
		boolean flip3=flip2;
		x2=y2;
		// Passes the frame's srcX, srcY, width and height as the source region.
		drawPart(g, graphicsDriver, this.images[0+bank],flip3,x3,y3,h3,x2,h,w3,transform);
		i=(i+1)|0;
	}
	
}

/**
 * Sends transform code 2 to ImageDrawer.drawClipped when flipped, and 0 otherwise.
 */
private static void drawPart(Graphics g, ImageDrawer graphicsDriver, Image image, boolean flip, int x, int y, int f, int bank, int cx, int cy, int transform){
	if(!flip){
		int nT = 0;
		ImageDrawer.drawClipped(g,image,x,y,f,bank,cx,cy,nT);

	}else if(flip){
		int nT = 2;
		ImageDrawer.drawClipped(g,image,x,y,f,bank,cx,cy,nT);
	}
}

/**
 * Fills and returns the one shared region, so each call overwrites the previous result. Indices
 * out of range leave the region unchanged; otherwise it takes the part's offset and its frame's
 * width and height.
 */
public final Rect getFrameRegion(int animIndex, int poseIndex, int partIndex){

	boolean b=true;
	int asize=animIndex;
	int psize=poseIndex;
	int ppsize=partIndex;
	int x=0;
	int y=0;
	
	if(asize<this.animationCount){
		if(psize<this.animations[asize].poseCount){
			if(ppsize>=this.animations[asize].poses[psize].partCount) b=false;
		}else b=false;
	}else b=false;
	if(b){
		AnimPose pose;
		x=(pose=this.animations[asize].poses[psize]).parts[ppsize].frame;
		y=pose.parts[ppsize].bank;
		this.region.x=pose.parts[ppsize].x;
		this.region.y=pose.parts[ppsize].y;
		this.region.width=this.frames[y][x].width;
		this.region.height=this.frames[y][x].height;
	}
	
	return this.region;
}



}
