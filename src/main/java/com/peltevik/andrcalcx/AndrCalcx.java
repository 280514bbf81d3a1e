/*
 * Runs a calculator screen whose keypad is drawn by hand: onCreate scales key images to the
 * display, then paints a 14-column by 7-row grid into one bitmap that is twice the screen width
 * and shown in the ImageView. Touches on that image are turned into a column and row. The key at
 * that cell is highlighted on press, and on release ponetextoteclas performs its action, mostly
 * inserting text at the cursor of the c2 input field through ponesk. The "=" key runs calcu. calcu
 * either starts the Render3D activity, when the expression asks for a graph, or hands the text to
 * the Parsea instance and shows the value or an error in c1. Static arrays hold data lists,
 * memories and the surface and curve expressions, which the menu can write to and read back from a
 * file in the app's external files directory.
 */
package com.peltevik.andrcalcx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * All state lives in fields, because the touch listeners and dialog callbacks run later and read
 * the same flags, rectangles and bitmaps that the draw methods change.
 */
public class AndrCalcx extends Activity {

	/**
	 * Each of these is the index of the last stored value in vgcd, mathmem and emem, not a count:
	 * every loop runs to n+1, so ngcd 2 means vgcd[0..2]. A value below 1 is treated as having no
	 * data, so a single stored value (index 0) counts as empty.
	 */
	static int ngcd,nmathmem,nemem;	
	/**
	 * Memory slots M0 to M12 holding raw text; onCreate blanks them, MS and the store dialog fill
	 * them, and MR and the recall dialog insert them into c2.
	 */
	static String[] mmem = new String[13];
	/**
	 * Fixed capacities: emem 40, mathmem 80 and vgcd 40 values. They are filled by the samples
	 * menu or by mopen, and read back as the Edat, Mdat and Gdat lists.
	 */
	static double[] emem = new double[40];
	static double[] mathmem = new double[80];
	static int[] vgcd = new int[40];
	/**
	 * Eleven expression strings. Indexes 0 to 4 are edited by the surface dialog and rewritten by
	 * the 3D samples, and indexes 5 to 9 by the line dialog and the curve samples. msave writes
	 * all eleven first, in index order.
	 */
	static String[] mmesf = new String[11];
	/**
	 * c1 shows results, error messages and hints; c2 holds the expression being typed, and every
	 * key inserts at its cursor.
	 */
	public static EditText c1,c2;
	/**
	 * esgraf, esgrafpol, esgrafd and esgraf3d are set by calcu for X, the alpha symbol, dp( and Y
	 * expressions. While any of them is set, key taps on the image are ignored, until a touch on
	 * c2 clears them. esdeg is flipped by the Deg/Rad key. The sph key sets esgraf3desf or
	 * esgraf3dcurv before starting Render3D.
	 */
	static boolean esdeg,esgraf3d,esraices,esgraf,esgrafd,esgrafpol,esgraf3desf,esgraf3dcurv;
	/**
	 * Screen size in pixels and its scale against an 800 by 1280 reference; mymax is the height of
	 * the keypad bitmap.
	 */
	static float xmax,ymax,escalax,escalay,mymax;
	/**
	 * esanaglif cycles 0, 1, 2 on the anag key. essolid flips between 1 and 0 on a short press of
	 * the solid key, and ppoints between 2 and 3 on a long press of it.
	 */
	static int esanaglif,essolid=1,ppoints=2;
	/**
	 * centroy is printed as the second coordinate after the cp() result in calcu.
	 */
	static double centroy,silencio=30.0,dbgain=6.0;
	int screenDensity,colorw,colormarron,colornar,colorg,colormenu;
	/**
	 * Key faces pre-scaled to their final size in onCreate. mtecla is the standard face. mteclaw
	 * is twice as wide, for the paired keys in row 6. mteclaw1 is for the function columns,
	 * mteclam for the digit block, and mteclabs and mteclasp for the delete and space keys in row
	 * 6.
	 */
	Bitmap mtecla,mteclaw,mteclaw1,mteclam,mteclabs,mteclasp; 
	ImageView image;
	/**
	 * Every key face, label and highlight is drawn through mCanvas into the bitmap held by image,
	 * so each change must be followed by image.invalidate() to appear.
	 */
	Canvas mCanvas;
	Paint paint;
	float mytextsize;
	String metext;
	/**
	 * espeque is true on screens under six inches across the diagonal and widens the dialogs.
	 * eslongpress is set on release when the key was held over 250 ms, and cleared on the next
	 * press.
	 */
	boolean espeque=false,eslongpress=false;
	long initime;
	/**
	 * myi and myj are the column and row of the key being pressed. myj is set to 100 or 1000 to
	 * mean no key, because the release and cancel handling only acts when myj is below 7.
	 */
	int myi=0,myj=0;
	/**
	 * Turns the key click sound on or off; toggled from the menu.
	 */
	boolean sontec=false;
	/**
	 * sep is the pitch of columns and rows (xmax/7); anchot is the key height (xmax/8). Labels are
	 * placed as fractions of anchot.
	 */
	float sep,anchot;
	/**
	 * Scratch rectangle shared by all draw methods. ponetextoteclas sets only left and bottom and
	 * relies on rect.top having been left at the key's row by its caller.
	 */
	RectF rect;
	AudioManager am;

	Parsea mp;
	/**
	 * Last value evaluated by calcu; the Bin, Oct, Hex and Dec keys format this value rather than
	 * the text in c1.
	 */
	double resultado=0.0;
	
	/**
	 * Decodes a raw resource into a bitmap. The stream is closed in finally, and a failure to
	 * close makes the method return null even when decoding succeeded.
	 */
	public Bitmap myloadbm(int imagen){
		InputStream is;
		Bitmap ibm=null;
		is = getResources().openRawResource(imagen);
		try {
			ibm=BitmapFactory.decodeStream(is);
			// DENSITY_NONE keeps later drawBitmap calls from rescaling the image by screen
			// density, so it is drawn at its pixel size.
			ibm.setDensity(Bitmap.DENSITY_NONE);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				return null;
			}
		}
		return ibm;		
	}

	/**
	 * One level of undo: each Clear key copies the c2 text here before erasing it, and the undo
	 * key puts it back.
	 */
	String gback="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rmainh2);

		// The parser is created before anything is drawn, because calcu is the only user and runs
		// only from a key press.
		mp=new Parsea();
		xmax=this.getResources().getDisplayMetrics().widthPixels;
		ymax=this.getResources().getDisplayMetrics().heightPixels;	
		int wmax=(int)xmax;
		int hmax=(int)ymax;		
		// Scale factors against the 800 by 1280 reference. For example, a 1080 by 1920 screen
		// gives escalax 1.35 and escalay 1.5, which multiply text sizes and the 16 px top margin.
		escalax=wmax/800f;
		escalay=hmax/1280f;		
		screenDensity=this.getResources().getDisplayMetrics().densityDpi;		
		RectF mrect = new RectF();
		// Target rectangle for one standard key: xmax/7.5 wide and xmax/8 high. On an 800 px wide
		// screen that is about 106.7 by 100.
		mrect.left=0;mrect.right=xmax/7.5f;mrect.top=0;mrect.bottom=xmax/8f;
		Bitmap imabs=myloadbm(R.raw.xtecla02);
		// Each face is drawn once into a bitmap of the exact key size, so the many later
		// drawBitmap calls copy it without scaling. paint is still null at this point, which
		// drawBitmap accepts.
		mtecla=Bitmap.createBitmap((int)(xmax/7.5f), (int)(xmax/8f), Bitmap.Config.ARGB_8888);	
		new Canvas(mtecla).drawBitmap(imabs, null, mrect, paint);
		mteclaw=Bitmap.createBitmap((int)(xmax/3.75f), (int)(xmax/8f), Bitmap.Config.ARGB_8888);	
		Canvas dbm=new Canvas(mteclaw);
		// The wide face is xmax/3.75, exactly two standard key widths, so it spans columns 5 and 6
		// (or 12 and 13) from the left edge of the first column.
		mrect.right=xmax/3.75f;
		dbm.drawBitmap(imabs, null, mrect, paint);
		// The source image is recycled as soon as its scaled copy exists, since only the copies
		// are used afterwards.
		imabs.recycle();
		imabs=myloadbm(R.raw.xtecla021);
		mteclaw1=Bitmap.createBitmap((int)(xmax/7.5f), (int)(xmax/8f), Bitmap.Config.ARGB_8888);	
		dbm=new Canvas(mteclaw1);
		// mrect.right is set back to one key width before each remaining copy, because the
		// wide-key step above changed it.
		mrect.right=xmax/7.5f;
		dbm.drawBitmap(imabs, null, mrect, paint);
		imabs.recycle();
		imabs=myloadbm(R.raw.xtecla04);
		mteclam=Bitmap.createBitmap((int)(xmax/7.5f), (int)(xmax/8f), Bitmap.Config.ARGB_8888);	
		dbm=new Canvas(mteclam);		
		mrect.right=xmax/7.5f;
		dbm.drawBitmap(imabs, null, mrect, paint);
		imabs.recycle();
		imabs=myloadbm(R.raw.xteclabs2);
		mteclabs=Bitmap.createBitmap((int)(xmax/7.5f), (int)(xmax/8f), Bitmap.Config.ARGB_8888);	
		dbm=new Canvas(mteclabs);		
		mrect.right=xmax/7.5f;
		dbm.drawBitmap(imabs, null, mrect, paint);
		imabs.recycle();
		imabs=myloadbm(R.raw.xteclasp01);
		mteclasp=Bitmap.createBitmap((int)(xmax/7.5f), (int)(xmax/8f), Bitmap.Config.ARGB_8888);	
		dbm=new Canvas(mteclasp);		
		mrect.right=xmax/7.5f;
		dbm.drawBitmap(imabs, null, mrect, paint);
		imabs.recycle();
		// Screen diagonal in inches from pixels and dpi. For example, 1080 by 1920 at 480 dpi
		// gives 2.25 and 4 inches, and a diagonal of about 4.6, so espeque becomes true.
		float xpu=xmax/screenDensity;
		float ypu=ymax/screenDensity;
		float inches=(float)Math.sqrt((xpu*xpu)+(ypu*ypu));		
		if (inches<6f)  espeque=true;		
		// Base text size for the two fields. For example, 800 px at 240 dpi gives 1 times 40 times
		// 240 / 240 = 40, of which two-thirds is applied below.
		mytextsize=(escalax*40f*240f/screenDensity);		

		// Slots start as empty strings, so the memory list and MR show or insert nothing instead
		// of the text "null".
		for (int i=0; i<13; i++) {
			mmem[i]="";
		}		
		// Default expressions shown in the surface dialog (indexes 0 to 4) and in the line dialog
		// (indexes 6 to 9) until the user or a sample changes them.
		mmesf[0]="20*sin(t)*cos(a)";
		mmesf[1]="20*sin(t)*sin(a)";
		mmesf[2]="20*cos(t)";
		mmesf[3]="0 , 2*\u03c0"; 
		mmesf[4]="0 , \u03c0/2";
		mmesf[5]="0 , 2*\u03c0";
		mmesf[6]="10*cos(u)";
		mmesf[7]="10*sin(u)";
		mmesf[8]="2*u";
		mmesf[9]="-4*\u03c0 , 4*\u03c0";

		c1=findViewById(R.id.text01);	
		c2=findViewById(R.id.text02);
		c1.setTextSize((mytextsize*2f)/3f);
		c2.setTextSize((mytextsize*2f)/3f);
		Calendar calendario = Calendar.getInstance();		
		int hora =calendario.get(Calendar.HOUR_OF_DAY);		
		c1.setHint(getString(R.string.mversion));
		// Greeting hint by hour of day: 6 to 13 uses sal1, 14 to 20 uses sal2, and 21 through 5
		// uses sal3.
		if ((hora<=13)&&(hora>5)){			
			c2.setHint(getString(R.string.sal1));
		} else if ((hora>13)&&(hora<21)){
			c2.setHint(getString(R.string.sal2));
		} else {
			c2.setHint(getString(R.string.sal3));
		}
		image =findViewById(R.id.myimage);
		double postrec=0.8;	
		// The keypad bitmap is twice the screen width, so 14 columns at xmax/7 pitch fit exactly,
		// and 80% of the screen height. An 800 by 1280 screen gives 1600 by 1024.
		Bitmap bm=Bitmap.createBitmap(wmax*2,(int)(hmax*postrec), Bitmap.Config.ARGB_8888);
		bm.setDensity(Bitmap.DENSITY_NONE);
		image.setImageBitmap(bm);
		mymax=bm.getHeight();
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.NORMAL));  
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		// Base label size. Every branch in ponetextoteclas that changes the size or colour sets it
		// back to 40*escalax and colorw, because paint is shared by all keys.
		paint.setTextSize(40f*escalax);
		colormarron=Color.rgb(75, 60, 50);
		colorw=Color.rgb(200, 200, 220);
		colornar=Color.rgb(250, 150, 100);
		colorg=Color.rgb(50, 220, 50);
		colormenu=Color.rgb(160, 150, 100);
		mCanvas = new Canvas(bm);
		mCanvas.drawColor(Color.BLACK);		
		am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// The system keyboard stays hidden; all input comes from the drawn keypad.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		c1.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {								
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Marks c1 as the last field tapped, so a later store from the memory list
					// copies c1 rather than c2.
					esc1c2=1;
					Layout layout=((EditText)v).getLayout();
					float x =event.getX()+c1.getScrollX();	
					int offhorizontal=layout.getOffsetForHorizontal(0, x);
					if (offhorizontal>0){
						if (x>layout.getLineMax(0)) c1.setSelection(offhorizontal);
						else c1.setSelection(offhorizontal-1);
					}
				}
				// Returning true consumes every event, so the EditText's own touch handling,
				// including its cursor placement, never runs.
				return true; 
			}			
		});

		c2.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus moves to c2 first so that ponesk, which reads c2's selection, works on it
				// after the touch.
				v.requestFocus();
				// While a graph flag is set, any touch on c2 only leaves graph mode: it clears the
				// flags, blanks the canvas and redraws the keypad. myj 100 keeps the image
				// listener from redrawing a key on a stray release.
				if (esgraf||esgrafd||esgrafpol){
					esgraf=false;esgrafd=false;esgrafpol=false;
					mCanvas.drawColor(Color.BLACK);
					myj=100;
					pintateclas();	
					image.invalidate();
					return true;
				} else if (esgraf3d){
					esgraf3d=false;
					mCanvas.drawColor(Color.BLACK);
					pintateclas();	
					myj=100;
					image.invalidate();
					return true;
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Marks c2 as the last field tapped for the memory store dialog, then places
					// the cursor by the same rule as for c1.
					esc1c2=2;
					Layout layout=((EditText)v).getLayout();
					float x=event.getX()+c2.getScrollX();					
					int offhorizontal=layout.getOffsetForHorizontal(0, x);					
					if (offhorizontal>0){						
						if (x>layout.getLineMax(0)) c2.setSelection(offhorizontal);
						else c2.setSelection(offhorizontal-1);						
					}
				}				
				return true; 
			}			
		});	
		// c2 starts focused so the first key press inserts into it at a valid cursor.
		c2.requestFocus();	
		
		
		image.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				float x=event.getX();				
				float y=event.getY();						
				Calendar mclic = Calendar.getInstance();								
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// With a 2D graph flag set, key presses are swallowed and myj is parked at
					// 100, so the release does nothing.
					if (esgraf||esgrafd||esgrafpol){
						myj=100;return true;
					}else{
						if (!esgraf3d){
							// The press time is kept so the release can tell a long press from a
							// short one.
							initime=mclic.getTimeInMillis();														
							eslongpress=false;
							// Maps the touch to a cell by removing the sep/16 left margin and the
							// escalay*16 top margin, then dividing by the pitch. With xmax 800
							// (sep about 114.3) and escalay 1, x 400 and y 300 give column 3 and
							// row 2.
							myi=(int)((x-(sep/16f))/sep);
							myj=(int)((y-(escalay*16f))/sep);
							// Only rows 0 to 6 are keys; a press lower on the image sets myj but
							// draws nothing, and the release then ignores it.
							if(myj<7){
								if (sontec) am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.1f);
								pintaijverde(myi,myj,Color.argb(100,200,100,200));
							}												
						}
					}
					break;
				// A cancelled gesture restores the key face and label with fdedo 0, so the key's
				// action is not run.
				case MotionEvent.ACTION_CANCEL:	
					if (myj<7){
						pintaij(myi,myj,Color.DKGRAY);							
						ponetextoteclas(myi,myj,0);
					}
					myj=1000;
					break;
				case MotionEvent.ACTION_UP:
					if (!esgraf3d&&!esgraf&&!esgrafd&&!esgrafpol){				
						// Held longer than 250 ms counts as a long press; several keys read
						// eslongpress to choose an alternate action.
						if ((mclic.getTimeInMillis()-initime)>250){
							eslongpress=true;
						}
						if (myj<7){
							pintaij(myi,myj,Color.DKGRAY);		
							// fdedo 1 redraws the label and also runs the key's action. The key is
							// the one found on press, whatever position the finger is released at.
							ponetextoteclas(myi,myj,1);							
						}
						// Parking myj at 1000 means a later cancel does not redraw or act on the
						// same key again.
						myj=1000;
					}
					break;
				}	 
				return true;
			}
		});

		// The label colours are set again before the first draw; colorw becomes neutral grey here,
		// and that value is what the key labels use.
		colorw=Color.rgb(200, 200, 200);
		colornar=Color.rgb(250, 150, 100);
		colorg=Color.rgb(50, 220, 50);
		colormenu=Color.rgb(160, 150, 100);		
		
		// First full draw of the keypad. postInvalidate asks the image to repaint once the view is
		// ready.
		pintateclas();
		image.postInvalidate();
		
		return;				
	}	


	
	/**
	 * Redraws one key face after a press and leaves rect.top at that key's row, which the
	 * ponetextoteclas call that follows depends on. The indexes are floats, compared against whole
	 * numbers.
	 */
	public void pintaij(float ie,float je,int cualcolor){
		
		paint.setColor(cualcolor);		
		// Either column of a paired row 6 key snaps to the pair's first column (5 or 12), so the
		// wide face is drawn once over both cells.
		if ((je==6)&&((ie==5)||(ie==6)||(ie==12)||(ie==13))){
			if (ie>11) ie=12;
			else ie=5;
			rect.left=((sep)*ie)+(sep/16f);
			rect.top=(sep*je)+(escalay*16f);					
			mCanvas.drawBitmap(mteclaw,rect.left,rect.top,paint);				
			image.invalidate();
		} else if(((je==0)&&(ie>8))||((je==2)&&(ie>7))||((je==4)&&(ie>6))){
			rect.left=((sep)*ie)+(sep/16f);
			rect.top=(sep*je)+(escalay*16f);	
			mCanvas.drawBitmap(mteclaw1,rect.left,rect.top,paint);				
			image.invalidate();				
		} else {
			rect.left=((sep)*ie)+(sep/16f);
			rect.top=(sep*je)+(escalay*16f);	
			// Digit block: rows 2 to 4 in columns 3 to 6, and row 5 in columns 4 to 6. Only the
			// translucent green colour draws the plain face there instead of the digit face.
			if (((je>1)&&(je<5)&&(ie>2)&&(ie<7))||((je==5)&&(ie>3)&&(ie<7))){
				if (cualcolor!=Color.argb(150,0,200,0)){
					mCanvas.drawBitmap(mteclam,rect.left,rect.top,paint);	
				} else {
					mCanvas.drawBitmap(mtecla,rect.left,rect.top,paint);
				}
			} else{					
				mCanvas.drawBitmap(mtecla,rect.left,rect.top,paint);	
			}					
			image.invalidate();
		}		
	}

	/**
	 * Draws the translucent press highlight as a rounded rectangle over the key. A paired row 6
	 * key gets a rectangle twice the width, starting at column 5 or 12.
	 */
	public void pintaijverde(float ie,float je,int cualcolor){		
		paint.setColor(cualcolor);
		if ((je==6)&&((ie==5)||(ie==6)||(ie==12)||(ie==13))){
			if (ie>11) ie=12;
			else ie=5;
			rect.left=((sep)*ie)+(sep/16f);	
			// The wide highlight is 2*xmax/7.5, the width of mteclaw, truncated to whole pixels.
			rect.right=rect.left+(int)((xmax*2)/7.5f);	
			rect.top=(sep*je)+(escalay*16f);
			rect.bottom=rect.top+anchot;		
			mCanvas.drawRoundRect(rect,escalax*8f,escalax*8f, paint);	
			image.invalidate();
		} else {
			rect.left=((sep)*ie)+(sep/16f);			
			rect.right=rect.left+(int)((xmax)/7.5f);	
			rect.top=(sep*je)+(escalay*16f);	
			rect.bottom=rect.top+anchot;
			mCanvas.drawRoundRect(rect,escalax*8f,escalax*8f, paint);			
			image.invalidate();
		}
	}



	
	/**
	 * Redraws the whole keypad: 7 rows by 14 columns, each drawing a face and then its label with
	 * fdedo 0. sep and anchot are recomputed here, so this must run before any touch mapping or
	 * single-key redraw uses them.
	 */
	public void pintateclas(){				
		rect=new RectF();
		anchot=xmax/8f;
		sep=xmax/7f;
		for (int j=0;j<7;j++){
			for(int i=0;i<14;i++){
				// Both cells of a paired key reach this branch and draw the same wide face, and
				// ponetextoteclas snaps each of them to the pair's start column.
				if ((j==6)&&((i==5)||(i==6)||(i==12)||(i==13))){
					// wide keys start at column 5 or 12
					int iwide=5;
					if (i>11) iwide=12;
					rect.left=((sep)*iwide)+(sep/16f);	
					rect.top=(sep*j)+(escalay*16f);					
					paint.setColor(Color.DKGRAY);
					mCanvas.drawBitmap(mteclaw,rect.left,rect.top,paint);  
					ponetextoteclas(i,j,0);
				} else 	if (((j==0)&&(i>8))||((j==2)&&(i>7))||((j==4)&&(i>6))){
					rect.left=((sep)*i)+(sep/16f);	
					rect.top=(sep*j)+(escalay*16f);	
					mCanvas.drawBitmap(mteclaw1,rect.left,rect.top,paint);  
					ponetextoteclas(i,j,0);
				} else {
					// rect.top must be set before ponetextoteclas, which derives rect.bottom from
					// it.
					rect.left=((sep)*i)+(sep/16f);	
					rect.top=(sep*j)+(escalay*16f);
					if (((j>1)&&(j<5)&&(i>2)&&(i<7))||((j==5)&&(i>3)&&(i<7))){
						mCanvas.drawBitmap(mteclam,rect.left,rect.top,paint);
					} else{					
						mCanvas.drawBitmap(mtecla,rect.left,rect.top,paint);
					}
					ponetextoteclas(i,j,0);
				}
			}		
		}		
	}




	/**
	 * Draws the label of the key at column it and row jt, and when fdedo is 1 also performs its
	 * action. Most actions insert text through ponesk. Keys that take arguments also clear c1 so
	 * that their usage hint shows, and a few toggle static flags or open dialogs.
	 */
	public void ponetextoteclas(int it,int jt ,int fdedo){
		// Resets c1's text size on every call, undoing the shrink applied by the lr key.
		c1.setTextSize((mytextsize*2f)/3f);
		paint.setColor(colorw);
		rect.left=((sep)*it)+(sep/16f);    
		// Labels sit at offsets from rect.bottom, which comes from the rect.top the caller left at
		// this key's row.
		rect.bottom=rect.top+anchot;
		// Row 0: comparison and logic symbols, then mod, gcd, lcm, max, min and the Gdat list key.
		if (jt==0) {
			if (it==0){
				mCanvas.drawText("(",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("(");
			}   else if(it==1){	
				mCanvas.drawText(")",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk(")");
			} else if(it==2){
				mCanvas.drawText("=",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("=");
			} else if(it==3){
				mCanvas.drawText("&",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("&");
			} else if(it==4){
				mCanvas.drawText("|",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("|");
			} else if(it==5){
				mCanvas.drawText(">",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk(">");
			} else if(it==6){
				mCanvas.drawText("<",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("<");
			} else if(it==7){
				mCanvas.drawText("!",rect.left+(anchot/2.2f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("!");
			} else if(it==8){
				mCanvas.drawText("mod",rect.left+(anchot/8f),rect.bottom-(anchot/4f),paint);
				// c1's text is cleared because a hint only shows while the field is empty.
				if (fdedo==1) {
					ponesk("mod(");
					c1.setText("");
					c1.setHint("mod(dividend,divisor)  Modulo");
				}
			} else if(it==9){
				mCanvas.drawText("gcd",rect.left+(anchot/4.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("gcd()");
					c1.setText("");
					c1.setHint("gcd() Gdat Greatest common divisor");
				}
			} else if(it==10){
				mCanvas.drawText("lcm",rect.left+(anchot/4.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("lcm()");
					c1.setText("");
					c1.setHint("lcm() Gdat Least common multiple");
				}
			} else if(it==11){
				mCanvas.drawText("max",rect.left+(anchot/6.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("max()");
					c1.setText("");
					c1.setHint("max() Gdat max value");
				}
			} else if(it==12){
				mCanvas.drawText("min",rect.left+(anchot/5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("min()");
					c1.setText("");
					c1.setHint("min() Gdat min value");
				}
			} else if(it==13){
				paint.setTextSize(36f*escalax);
				mCanvas.drawText("Gdat",rect.left+(anchot/6f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1){
					c1.setText("");
					c1.setHint("Gdat(x0,x1,.....,xn) Press = to save");
					// Inserts the stored integer list as Gdat(...) at the cursor, or Gdat() with
					// the cursor between the parentheses when the list is empty.
					gsacadatos();
				}
			}
		} else if ((jt==1)) {
			if (it==0){
				mCanvas.drawText("M",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("M");
			} else if(it==1){	
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText("y",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);			
				paint.setTextSize(40f*escalax);				
				paint.setColor(colorw);
				mCanvas.drawText("X",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				// The else binds to the inner if, so nothing is inserted unless fdedo is 1. Then a
				// long press inserts Y and a short press X; calcu treats Y as a 3D graph and X as
				// a 2D one.
				if (fdedo==1) if (eslongpress) ponesk("Y");
				else ponesk("X");
			} else if(it==2){				
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText("u",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);						
				paint.setColor(colorw);
				paint.setTextSize(38f*escalax);
				mCanvas.drawText("\u03b1",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);				
				// A long press gives u and a short press the alpha symbol; calcu graphs alpha
				// expressions in polar form.
				if (fdedo==1) if (eslongpress) ponesk("u");
				else ponesk("\u03b1");
			} else if(it==3){							
				mCanvas.drawText("\u03c0",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);	
				if (fdedo==1) ponesk("\u03c0");
			} else if(it==4){	
				mCanvas.drawText("e",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("e");
			} else if(it==5){	
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText("ln",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);		
				paint.setColor(colorw);
				paint.setTextSize(40f*escalax);
				mCanvas.drawText("log",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);				
				// A long press inserts ln( and a short press log(.
				if (fdedo==1) if (eslongpress) ponesk("ln(");
				else ponesk("log(");				
			} else if(it==6){
				paint.setTextSize(32f*escalax);
				// The active unit is drawn in colorw and the other in grey. After a press the flag
				// is flipped and both words are drawn again in the new state.
				if (esdeg==true) paint.setColor(colorw);
				else paint.setColor(Color.GRAY);
				mCanvas.drawText("Deg",rect.left+(anchot/4f),rect.bottom-(anchot/1.6f),paint);		
				if (esdeg==true) paint.setColor(Color.GRAY);
				else paint.setColor(colorw);
				mCanvas.drawText("Rad",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);				
				paint.setColor(colorw);
				paint.setTextSize(40f*escalax);
				if (fdedo==1) {
					if (esdeg==true){
						esdeg=false;
						c1.setText("");
						c1.setHint("Radians");
					} else {
						esdeg=true;
						c1.setText("");
						c1.setHint("Degrees");
					}
					paint.setTextSize(32f*escalax);
					if (esdeg==true) paint.setColor(colorw);
					else paint.setColor(Color.GRAY);
					mCanvas.drawText("Deg",rect.left+(anchot/4f),rect.bottom-(anchot/1.6f),paint);		
					if (esdeg==true) paint.setColor(Color.GRAY);
					else paint.setColor(colorw);
					mCanvas.drawText("Rad",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);				
					paint.setColor(colorw);
					paint.setTextSize(40f*escalax);
				}
			} else if(it==7){
				mCanvas.drawText("\u222b",rect.left+(anchot/2.2f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("\u222b(");
					c1.setText("");
					c1.setHint("\u222b(xini,xfin,f(x))");
				}
			} else if(it==8){
				mCanvas.drawText("root",rect.left+(anchot/6.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("root(");
					c1.setText("");
					c1.setHint("root(xini,xfin,f(x))");
				}
			} else if(it==9){			
				mCanvas.drawText("df0",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);			
				if (fdedo==1) {
					ponesk("df0(");
					c1.setText("");
					c1.setHint("df0(xini,xfin,f(x)) max-min");
				}
			} else if(it==10){
				mCanvas.drawText("slp",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);		
				if (fdedo==1)  {
					ponesk("slp(");
					c1.setText("");
					c1.setHint("slp(xi,f(x))  Slope");
				}
			} else if(it==11){
				mCanvas.drawText("tp0",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("tp0(");
					c1.setText("");
					c1.setHint("tp0(xini,xfin,f(x)) Turning point");
				}
			} else if(it==12){
				mCanvas.drawText("dy0",rect.left+(anchot/5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("dy0(");
					c1.setText("");
					c1.setHint("dy0(x,dx,f(x)) \u0394y");
				}
			} else if(it==13){
				mCanvas.drawText("vy0",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("vy0(");
					c1.setText("");
					c1.setHint("vy0(x,f(x)) y(x)");
				}
			}
		} else if ((jt==2)) {
			if (it==0){
				paint.setColor(colornar);
				mCanvas.drawText(".....",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);			
				paint.setColor(colorw);
				mCanvas.drawText("MS",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				// The long-press test comes before the fdedo test, so while eslongpress is set
				// even a redraw opens the store list. A short press stores c1's text in M0.
				if (eslongpress) mstorcl(1);
				else if (fdedo==1) mmem[0]=c1.getText().toString();
			} else if(it==1){
				paint.setColor(colornar);
				mCanvas.drawText(".....",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);	
				paint.setColor(colorw);
				mCanvas.drawText("MR",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				// A long press opens the recall list of all thirteen memories; a short press
				// inserts M0 at the cursor.
				if (eslongpress)mstorcl(0);
				else if (fdedo==1) ponesk(mmem[0]);				
			}else if(it==2){
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText(";",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);
				paint.setColor(colorw);
				paint.setTextSize(40f*escalax);
				mCanvas.drawText(",",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				// The else binds to the inner if: a long press inserts a semicolon and a short
				// press a comma, both only when fdedo is 1.
				if (fdedo==1)  if (eslongpress) ponesk(";");
				else ponesk(",");
			}else if(it==3){
				mCanvas.drawText("7",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("7");
			} else if(it==4){
				mCanvas.drawText("8",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("8");
			} else if(it==5){
				mCanvas.drawText("9",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("9");
			} else if(it==6){					
				mCanvas.drawText("/",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("/");
			} else if(it==7){
				mCanvas.drawText("lc",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("lc(xi,xf,f(x))  Curve length");
					ponesk("lc(");
				}
			} else if(it==8){
				mCanvas.drawText("ap",rect.left+(anchot/3f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("ap() Area Mdat(x0,y0...xn,yn)  CW+");
					ponesk("ap()");
				}
			} else if(it==9){
				mCanvas.drawText("pp",rect.left+(anchot/3f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					c1.setText("");
					c1.setHint("pp() Perimeter Mdat(x0,y0...xn,yn)");
					ponesk("pp()");
				}
			} else if(it==10){
				mCanvas.drawText("cp",rect.left+(anchot/3f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("cp() Center Mdat(x0,y0...xn,yn)");
					ponesk("cp()");
				}
			} else if(it==11){					
				paint.setTextSize(36f*escalax);
				mCanvas.drawText("angp",rect.left+(anchot/8f),rect.bottom-(anchot/4f),paint);				
				paint.setTextSize(40f*escalax);				
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("angp(vertex) Angle Mdat(x0,y0...xn,yn)");
					ponesk("angp(");
				}
			} else if(it==12){				
				mCanvas.drawText("dp",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("dp() Draw Mdat(x0,y0...xn,yn)");
					ponesk("dp()");
				}
			}else if(it==13){					
				paint.setTextSize(32f*escalax);
				mCanvas.drawText("Mdat",rect.left+(anchot/6f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);	
				if (fdedo==1) 	{
					c1.setText("");
					c1.setHint("Mdat(x0,y0,.....,xn,yn) Press = to save");
					// Inserts the stored coordinate list as Mdat(...), or an empty Mdat() with the
					// cursor moved inside it.
					mathsacadatos();
				}
			}		
		} else if ((jt==3)) {
			if (it==0){
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText("a,h",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);			
				paint.setTextSize(40f*escalax);
				paint.setColor(colorw);
				mCanvas.drawText("sin",rect.left+(anchot/5f),rect.bottom-(anchot/4f),paint);
				// A long press calls mseno whatever fdedo is. The inverse and hyperbolic list it
				// opens only inserts text when fdedo was 1.
				if (eslongpress) mseno(fdedo,0);
				else if (fdedo==1) ponesk("sin(");
			} else if(it==1){
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText("a,h",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);			
				paint.setTextSize(40f*escalax);
				paint.setColor(colorw);
				mCanvas.drawText("cos",rect.left+(anchot/5f),rect.bottom-(anchot/4f),paint);
				if (eslongpress) mseno(fdedo,1);
				else if (fdedo==1) ponesk("cos(");
			} else if (it==2){
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText("a,h",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);			
				paint.setTextSize(40f*escalax);
				paint.setColor(colorw);
				mCanvas.drawText("tan",rect.left+(anchot/5f),rect.bottom-(anchot/4f),paint);
				if (eslongpress) mseno(fdedo,2);
				else if (fdedo==1) ponesk("tan(");
			} else if(it==3){
				mCanvas.drawText("4",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("4");
			} else if(it==4){
				mCanvas.drawText("5",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("5");
			} else if(it==5){
				mCanvas.drawText("6",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("6");
			} else if(it==6){					
				mCanvas.drawText("*",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("*");
			} else if(it==7){
				// The overbar and the x are drawn at the same point, so the bar sits over the
				// letter to form the mean symbol.
				mCanvas.drawText("\u00af",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				mCanvas.drawText("x",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("Edat mean");
					ponesk("avx()");
				}
			} else if(it==8){
				mCanvas.drawText("\u00af",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				mCanvas.drawText("\u00b2",rect.left+(anchot/1.6f),rect.bottom-(anchot/4f),paint);
				mCanvas.drawText("x",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("Edat square mean");
					ponesk("avx2()");
				}
			} else if(it==9){
				mCanvas.drawText("\u2211x",rect.left+(anchot/3f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("Edat sum");
					ponesk("sumx()");
				}
			} else if(it==10){
				mCanvas.drawText("\u2211x\u00b2",rect.left+(anchot/3.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					c1.setText("");
					c1.setHint("Edat sum of squares");
					ponesk("sumx2()");
				}
			} else if(it==11){
				mCanvas.drawText("\u03c3\u207f",rect.left+(anchot/3.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("Edat standard deviation");
					ponesk("\u03c3n()");
				}
			} else if(it==12){		
				mCanvas.drawText("\u03c3\u207f",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				// The width of the sigma label places the smaller -1 directly after it, raised
				// toward the top of the key.
				float mlong=paint.measureText("\u03c3\u207f");
				paint.setTextSize(22f*escalax);
				mCanvas.drawText("-1",rect.left+(anchot/4f)+mlong,rect.bottom-(anchot/2.5f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("Edat sample standard deviation");
					ponesk("\u03c3n1()");
				}
			} else if(it==13){					
				paint.setTextSize(36f*escalax);
				mCanvas.drawText("Edat",rect.left+(anchot/6f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1) {
					c1.setText("");
					c1.setHint("Edat(x0,x1,......xn) Press = to save");
					esacadatos();
				}
			}
		} else if ((jt==4)) {
			if (it==0){
				mCanvas.drawText("if",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("if(");
					c1.setText("");
					c1.setHint("if(exp,exp1,exp2)");
				}
			} else if(it==1){
				mCanvas.drawText("^",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){					
					ponesk("^");
					c1.setText("");
					c1.setHint("x^y");
				}
			} else if(it==2){					
				mCanvas.drawText("sqrt",rect.left+(anchot/6f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("sqrt(");
			} else if(it==3){
				mCanvas.drawText("1",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("1");
			} else if(it==4){
				mCanvas.drawText("2",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("2");
			} else if(it==5){
				mCanvas.drawText("3",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("3");
			} else if(it==6){					
				mCanvas.drawText("-",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("-");
			} else if(it==7){
				mCanvas.drawText("mh",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("mh(");
					c1.setText("");
					c1.setHint("mh(Capital,years,interest) Monthly paym.");
				}
			} else if(it==8){
				mCanvas.drawText("si",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("si(");
					c1.setText("");
					c1.setHint("si(Capital,years,interest) Total return");
				}
			} else if(it==9){
				mCanvas.drawText("ci",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("ci(");
					c1.setText("");
					c1.setHint("ci(Capital,years,interest) Total return");
				}
			} else if(it==10){
				mCanvas.drawText("pv",rect.left+(anchot/3f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("pv(");
					c1.setText("");
					c1.setHint("pv(Payment,years,interest) Present value");
				}
			} else if(it==11){
				mCanvas.drawText("fv",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("fv(");
					c1.setText("");
					c1.setHint("fv(Payment,years,interest) Future value");
				}
			} else if(it==12){
				mCanvas.drawText("cagr",rect.left+(anchot/7.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					ponesk("cagr(");
					c1.setText("");
					c1.setHint("cagr(BeginV,EndV,Years) CAGR");
				}
			} else if(it==13){
				mCanvas.drawText("lr",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1){
					ponesk("lr(");
					c1.setText("");
					c1.setHint("lr(Liabilities,Debts,Income) Leverage ratio");
					// measure(0,0) passes unspecified specs, so the width is the natural width of
					// the long hint. If it exceeds 98% of the screen, the text size is scaled down
					// in proportion: for example, width 1000 on xmax 800 gives size times
					// 784/1000.
					c1.measure(0,0);
					float c1width=c1.getMeasuredWidth();
					if (c1width>0.98f*xmax){
						c1.setTextSize((((mytextsize*2f)/3f)*xmax*0.98f)/(c1width));
					}
				}
			}
		} else if ((jt==5)) {
			if (it==0){
				mCanvas.drawText("abs",rect.left+(anchot/5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("abs(");
			} else if(it==1){
				paint.setTextSize(38f*escalax);
				mCanvas.drawText("rand",rect.left+(anchot/8f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1) ponesk("rand()");
			} else if(it==2){
				paint.setTextSize(34f*escalax);
				mCanvas.drawText("undo",rect.left+(anchot/7f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				// Restores the text saved by the most recent Clear; there is only that one level.
				if (fdedo==1) c2.setText(gback);
			} else if(it==3){
				paint.setTextSize(34f*escalax);
				mCanvas.drawText("Clear",rect.left+(anchot/7.5f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1){
					// The text is saved to gback before it is erased, so undo can bring it back.
					gback=c2.getText().toString();
					c2.setText("");
					c2.setHint("");
				}
			} else if(it==4){
				mCanvas.drawText(".",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk(".");
			} else if(it==5){
				mCanvas.drawText("0",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("0");
			} else if(it==6){					
				mCanvas.drawText("+",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("+");
			} else if(it==7){
				paint.setColor(colornar);
				paint.setTextSize(36f*escalax);
				mCanvas.drawText("res",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);
				paint.setColor(colorw);
				paint.setTextSize(36f*escalax);
				mCanvas.drawText("solid",rect.left+(anchot/6.5f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				// The long press is tested before fdedo: a long press toggles the 3D resolution
				// between 2 and 3, and a short press toggles solid drawing.
				if (eslongpress){					
					c1.setText("");					
					if (ppoints==2) {
						ppoints=3;
						c1.setHint("3D resolution high");	
					} else {
						ppoints=2;
						c1.setHint("3D resolution normal");
					}
				} else if (fdedo==1) {
					c1.setText("");
					if (essolid==1){
						essolid=0;
						c1.setHint("Solid off");							
					} else {
						essolid=1;
						c1.setHint("Solid on");
					}
				}
			}  else if(it==8){
				paint.setTextSize(36f*escalax);
				mCanvas.drawText("anag",rect.left+(anchot/7.5f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1) {
					c1.setText("");
					// Each press moves esanaglif one step around 0, 1, 2, 0 and reports the new
					// state in c1.
					if (esanaglif==0) {
						esanaglif=1;
						c1.setHint("Anaglyph on");							
					}else if (esanaglif==1){
						esanaglif=2;
						c1.setHint("HyperAnaglyph on");						
					}else{	
						esanaglif=0;	
						c1.setHint("HyperAnaglyph off");	
					}					
				}
			} else if(it==9){		
				paint.setColor(colorw);
				paint.setTextSize(30f*escalax);
				mCanvas.drawText("surf",rect.left+(anchot/4f),rect.bottom-(anchot/1.6f),paint);
				mCanvas.drawText("Graph",rect.left+(anchot/8f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				// Opens the editor for expressions 0 to 4; the line key next to it opens the one
				// for 5 to 9.
				if (fdedo==1) dialogdatosinout();
			} else if(it==10){
				paint.setColor(colorw);
				paint.setTextSize(30f*escalax);
				mCanvas.drawText("line",rect.left+(anchot/4f),rect.bottom-(anchot/1.6f),paint);
				mCanvas.drawText("Graph",rect.left+(anchot/8f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1)   dialogdatosinoutl();
			} else if(it==11){
				mCanvas.drawText("a",rect.left+(anchot/2.2f),rect.bottom-(anchot/4f),paint);  
				if (fdedo==1) ponesk("a");				
			} else if(it==12){
				mCanvas.drawText("t",rect.left+(anchot/2.2f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) ponesk("t");				
			} else if(it==13){
				paint.setColor(colornar);
				paint.setTextSize(36f*escalax);
				mCanvas.drawText("u",rect.left+(anchot/4f),rect.bottom-(anchot/1.5f),paint);
				paint.setTextSize(40f*escalax);
				paint.setColor(colorw);
				mCanvas.drawText("sph",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				// Both presses start Render3D and differ only in the flag they set first:
				// esgraf3dcurv on a long press, esgraf3desf on a short one. A failed start is
				// ignored.
				if (eslongpress){
					esgraf3dcurv=true;
					c1.setText("");
					c1.setHint("Wait....");
					Intent k = new Intent(getBaseContext(),Render3D.class);
					try{
						startActivity(k);	
					} catch (Exception ex){
					}
				}
				else if (fdedo==1){
					esgraf3desf=true;
					c1.setText("");
					c1.setHint("Wait....");
					Intent k = new Intent(getBaseContext(),Render3D.class);
					try{
						startActivity(k);	
					} catch (Exception ex){
					}
				}							
			}		
		} else if ((jt==6)) {
			if (it==0){
				paint.setColor(colormenu);
				paint.setTextSize(32f*escalax);
				mCanvas.drawText("Menu",rect.left+(anchot/8f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				paint.setColor(colorw);
				if (fdedo==1) mymenustart0();
			} else if(it==1){
				paint.setTextSize(80f*escalax);
				mCanvas.drawText("\u00ab",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1) esatras();
			} else if(it==2){					
				paint.setTextSize(80f*escalax);
				mCanvas.drawText("\u00bb",rect.left+(anchot/2.5f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1) esalante();
			} else if(it==3){
				// The space and delete keys draw their own image faces instead of a text label,
				// over the face drawn by the caller.
				rect.left=((sep)*it)+(sep/16f);	
				rect.top=(sep*jt)+(escalay*16f);					
				mCanvas.drawBitmap(mteclasp,rect.left,rect.top,paint);
				if (fdedo==1) ponesk(" ");
			}else if(it==4){
				rect.left=((sep)*it)+(sep/16f);
				rect.top=(sep*jt)+(escalay*16f);	
				mCanvas.drawBitmap(mteclabs,rect.left,rect.top,paint);
				if (fdedo==1) esdelete();
			} else if((it==5)||(it==6)||(it==12)||(it==13)){
				// Either cell of a wide "=" key snaps to column 5 or 12, so the label is centred
				// on the wide face. The x positions are computed from the snapped column, not from
				// rect.left.
				if (it>11) it=12;
				else it=5;
				paint.setTextSize(32f*escalax);
				paint.setColor(colornar);
				mCanvas.drawText("r",((sep)*it)+(anchot/2f),rect.bottom-(anchot/1.5f),paint);
				paint.setTextSize(160f*escalax);
				paint.setColor(colorg);
				mCanvas.drawText("=",((sep)*it)+(sep/16f)+(anchot/1.7f),rect.bottom+(anchot/16f),paint);
				paint.setColor(colorw);
				paint.setTextSize(40f*escalax);
				// A long press on "=" sets esraices and clears eslongpress before calcu runs; a
				// short press clears esraices.
				if (eslongpress) {
					esraices=true;eslongpress=false;
				}
				else esraices=false;
				if (fdedo==1)   calcu();
			} else if(it==7){
				mCanvas.drawText("Bin",rect.left+(anchot/4f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					// The base keys cast resultado to int, which truncates toward zero. For 10.7
					// they show 1010, 12 and a; for -1 the hex key shows ffffffff, the two's
					// complement form.
					c1.setText(""+Integer.toBinaryString((int)resultado));					
				}
			} else if(it==8){					
				mCanvas.drawText("Oct",rect.left+(anchot/5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText(""+Integer.toOctalString((int)resultado));
				}
			} else if(it==9){
				mCanvas.drawText("Hex",rect.left+(anchot/5.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1) {
					c1.setText(""+Integer.toHexString((int)resultado));					
				}
			} else if(it==10){
				mCanvas.drawText("Dec",rect.left+(anchot/5.5f),rect.bottom-(anchot/4f),paint);
				if (fdedo==1)   c1.setText(""+resultado);
			} else if(it==11){
				paint.setTextSize(34f*escalax);
				mCanvas.drawText("Clear",rect.left+(anchot/8f),rect.bottom-(anchot/4f),paint);
				paint.setTextSize(40f*escalax);
				if (fdedo==1)   {
					gback=c2.getText().toString();
					c2.setText("");
					c2.setHint("");
				}
			}
		}
	}	

	/**
	 * True when the expression mentions X or alpha and contains none of the functions that take
	 * f(x) as an argument. So 200*sin(X/25) is graphed, while tp0(-1,1,X*X*X-3*X+2) is evaluated
	 * as a number.
	 */
	public boolean miragraf(){
		if ((c2.getText().toString().contains("X")||(c2.getText().toString().contains("\u03b1")))&&
				(!c2.getText().toString().contains("\u222b"))&&(!c2.getText().toString().contains("root("))
				&&(!c2.getText().toString().contains("df0("))&&(!c2.getText().toString().contains("slp("))
				&&(!c2.getText().toString().contains("tp0("))&&(!c2.getText().toString().contains("dy0("))
				&&(!c2.getText().toString().contains("vy0("))&&(!c2.getText().toString().contains("lc("))
				) return true;		
		return false;	
	}


	
	
	
	
	/**
	 * Decides between drawing and evaluating. Flags are set from the expression text, and any
	 * graph flag starts Render3D. Otherwise the text is evaluated by mpars, and the value or a
	 * mapped error message is shown in c1.
	 */
	public void calcu(){				
		double dresul;	

		// dp( sets its flag whatever the rest of the text is, so it takes the graph path even
		// without X.
		if (c2.getText().toString().contains("dp(")) esgrafd=true;
		if (miragraf()){
			if (c2.getText().toString().contains("X")) esgraf=true;					
			else if (c2.getText().toString().contains("\u03b1")) esgrafpol=true;
		}
		// Y checked last wins: it switches to a 3D graph and clears the 2D and polar flags set
		// just above.
		if (c2.getText().toString().contains("Y")){
			esgraf3d=true;esgraf=false;esgrafpol=false;
			paint.setStrokeWidth(0f);				
		}
		if (esgraf3d){		
			c1.setText("");
			c1.setHint("Wait....");
			Intent i=new Intent(getBaseContext(), Render3D.class);
			try {startActivity(i);}catch (Exception ex) {};
		} else if((esgraf||esgrafd||esgrafpol)){	
			// myj is parked at 100 so a release on the image does not run a key while the graph is
			// being shown.
			myj=100;
			Intent i = new Intent(getBaseContext(), Render3D.class);
			try {startActivity(i);}catch (Exception ex) {};			
		}		
		else {							
			// Before each run, the error code is zeroed, the text is set, and the read position
			// ipl is reset to 0; mpars then reads from that position.
			mp.nerror=0;							
			mp.pl=c2.getText().toString();
			// Seven trailing spaces are appended to the text before it is parsed.
			mp.pl=mp.pl+"       ";	//7 spaces								
			mp.ipl=0; 
			dresul=mp.mpars(false);							
			resultado=dresul;
			c1.setText(""+dresul);
			// The same seven-space padding lets subSequence(0,4) run on input shorter than four
			// characters, such as "1", without throwing. An expression starting with cp() shows
			// two coordinates, the value and centroy.
			if ((c2.getText().toString()+"       ").subSequence(0, 4).equals("cp()")) 
				c1.setText(dresul+","+centroy);
			// The value is also stored back on the parser as rpar.
			mp.rpar=dresul;
			// Known error codes get a readable message, and any other positive code is shown as a
			// number; with code 0 the value set above stays.
			if 		(mp.nerror==201)  c1.setText("#Error# value 0");
			else if (mp.nerror==501)  c1.setText("No turning point");
			else if (mp.nerror==601)  c1.setText("See Constraints: (A!)^b");
			else if (mp.nerror==602)  c1.setText("See Constraints: A^(-b)");
			else if (mp.nerror==20140617)  c1.setText("See Constraints: > -5 use > (-5) instead");
			else if (mp.nerror>0)  c1.setText("#Error# "+mp.nerror);
		}
	}


	/**
	 * Least common multiple of vgcd[0..ngcd], folded pairwise from 1. For 4, 8, 12: lcm2(1,4)=4,
	 * lcm2(4,8)=8, lcm2(8,12)=24. Returns 0 unless at least two values are stored.
	 */
	public static int mlcmnuevo(){
		if (ngcd<1) return 0;
		int q=1;
		for (int i=0; i<ngcd+1; i++){		
			q=lcm2(q,vgcd[i]);
		}
		return q;
	}
	
	/**
	 * Largest stored value. mayor starts at 0, so when no value is positive imayor stays 0 and
	 * vgcd[0] is returned.
	 */
	public static int mmax(){
		int mayor,i,imayor;
		if (ngcd<1) return 0;
		mayor=0;imayor=0;
		for (i=0; i<ngcd+1; i++){		
			if (vgcd[i]>mayor) {
				mayor=vgcd[i];
				imayor=i;
			}
		}
		return vgcd[imayor];
	}


	/**
	 * Smallest stored value; values are compared against a starting bound of 999999999.
	 */
	public static int mmin(){
		int menor,i,imenor;
		if (ngcd<1) return 0;
		menor=999999999;imenor=0;
		for (i=0; i<ngcd+1; i++){		
			if (vgcd[i]<menor) {
				menor=vgcd[i];
				imenor=i;
			}
		}
		return vgcd[imenor];
	}





	/**
	 * Returns 0 for fewer than two values or when mgcd returns 0; otherwise the pairwise least
	 * common multiple.
	 */
	public static int mlcm(){
		int mcgd=mgcd();
		if ((ngcd<1)||(mcgd==0)) return 0;
		return mlcmnuevo();
	}

	/**
	 * Greatest common divisor by trial division, counting down from the smallest stored value
	 * until one divides every value. For 6 and 9: 6, 5 and 4 fail, and 3 divides both. When the
	 * candidate reaches 1 it is returned without another test. A zero as the smallest value makes
	 * the first division throw ArithmeticException.
	 */
	public static int mgcd(){
		int quotient;
		boolean dividesall=true;
		int imin,rgcd,i;
		double remainder;
		if (ngcd<1) return 0;
		rgcd=999999999;imin=0;
		for (i=0; i<ngcd+1; i++) {
			if (vgcd[i]<rgcd){ 
				rgcd=vgcd[i];
				imin=i;
			}
		}				
		rgcd=vgcd[imin];
		while (true){
			dividesall=true;
			for (int i1=0; i1<ngcd+1; i1++){				
				quotient=vgcd[i1]/rgcd;
				// Integer remainder worked out by hand: value minus quotient times candidate. Any
				// nonzero remainder stops the scan for this candidate.
				remainder=vgcd[i1]-(quotient*rgcd);
				if (remainder!=0.0) {
					dividesall=false;break;	
				}
			}	
			if (dividesall) return rgcd;
			rgcd=rgcd-1;
			if (rgcd<=1) return rgcd;
		}
	}

	/**
	 * The same downward trial division for exactly two numbers. For 8 and 12 it tries 8, 7, 6 and
	 * 5, then returns 4.
	 */
	public static int mgcd2(int uj1,int uj2){	
		boolean dividesall=true;
		int quotient,imin,rgcd,i,min;
		double remainder;
		int[] vgcdc = new int[2];
		vgcdc[0]=uj1;vgcdc[1]=uj2;
		min=999999999;imin=0;rgcd=999999999;
		for (i=0; i<2; i++) if (vgcdc[i]<min){
			min=vgcdc[i];
			imin=i;
		}		
		rgcd=vgcdc[imin];
		while (true){
			dividesall=true;
			for (int i1=0; i1<2; i1++){				
				quotient=vgcdc[i1]/rgcd;
				remainder=vgcdc[i1]-(quotient*rgcd);
				if (remainder!=0.0) {
					dividesall=false;break;	
				}
			}	
			if (dividesall) return rgcd;
			rgcd=rgcd-1;
			if (rgcd<=1) return rgcd;
		}
	}

	/**
	 * Divides by the gcd before multiplying, which keeps the intermediate smaller. For 8 and 12:
	 * 8/4 = 2, then 2*12 = 24.
	 */
	public static int lcm2(int xi,int yi){	
		return xi/(mgcd2(xi,yi))*yi;							
	}

	/**
	 * Writes mathmem[0..nmathmem] as an Mdat(...) call at the cursor. Whole numbers drop their
	 * fraction, so 2.0 is written as 2 and 2.5 as 2.5. For the polygon sample this gives
	 * Mdat(0,0,0,1,1,1,2,0).
	 */
	public void mathsacadatos(){	

		int whole=0;
		double fraction;
		// With no data it inserts an empty call, and esatras moves the cursor back one place,
		// between the parentheses.
		if (nmathmem<1){
			ponesk("Mdat()");	
			esatras();
		} else {
			String as="Mdat(";
			for (int i=0; i<nmathmem+1; i++) {
				whole=(int)mathmem[i];
				fraction=mathmem[i]-whole;
				if (fraction==0.0) as=as+whole;
				else as=as+mathmem[i];
				as=as+",";
			}
			// The comma after the last value is cut off before the closing parenthesis is added.
			as=as.substring(0,as.length()-1)+")";
			ponesk(as);
		}			
	}

	/**
	 * Same formatting as mathsacadatos for the emem list under the name Edat; the statistics
	 * sample gives Edat(1,2.5,3.5,4).
	 */
	public void esacadatos(){	
		int whole=0;
		double fraction;
		if (nemem<1){
			ponesk("Edat()");	
			esatras();
		} else {
			String as="Edat(";
			for (int i=0; i<nemem+1; i++) {
				whole=(int)emem[i];
				fraction=emem[i]-whole;
				if (fraction==0.0) as=as+whole;
				else as=as+emem[i];
				as=as+",";	
			}
			as=as.substring(0,as.length()-1)+")";
			ponesk(as);
		}			
	}

	/**
	 * Writes the integer list as Gdat(...), for example Gdat(4,8,12) for the numeric sample, or an
	 * empty Gdat() with the cursor inside it.
	 */
	public void gsacadatos(){	
		if (ngcd<1){
			ponesk("Gdat()");	
			esatras();
		} else {
			String as="Gdat(";
			for (int i=0; i<ngcd+1; i++) {				
				as=as+vgcd[i];						
				as=as+",";	
			}
			as=as.substring(0,as.length()-1)+")";
			ponesk(as);
		}			
	}

	/**
	 * Deletes the character just before the cursor and moves the cursor back one place. For "12+3"
	 * with the cursor at 3, the result is "123" with the cursor at 2. Nothing happens at position
	 * 0.
	 */
	public void esdelete(){
		int pos=c2.getSelectionStart();
		if (pos<1) return;
		String txt=c2.getText().toString();
		int txtlength=txt.length();		
		String ini=txt.substring(0, pos);
		String fin=(pos>txtlength)?"":txt.substring(pos);		
		ini=ini.substring(0,ini.length()-1);		
		c2.setText(ini+fin);			
		c2.setSelection(pos-1);
	}

	/**
	 * Inserts ag at c2's cursor and moves the cursor to the end of the inserted text. For "12+3"
	 * with the cursor at 2, ponesk("sin(") gives "12sin(+3" with the cursor at 6. Every key's
	 * input passes through here.
	 */
	public void ponesk(String ag){	
		int startSelection=c2.getSelectionStart();	
		String txt=c2.getText().toString();		
		int txtlength=txt.length();		
		String ini=txt.substring(0, startSelection);
		String fin=(startSelection>txtlength)?"":txt.substring(startSelection);		
		c2.setText(ini+ag+fin);	
		c2.setSelection(startSelection+ag.length());		
	}

	/**
	 * Moves the cursor one place left, stopping at 0.
	 */
	public void esatras(){
		int pos=c2.getSelectionStart();
		if (pos<1) return;
		c2.setSelection(pos-1);
	}  

	/**
	 * Moves the cursor one place right, stopping at the end of the text.
	 */
	public void esalante(){
		int pos=c2.getSelectionStart();
		if (pos>c2.length()-1) return;
		c2.setSelection(pos+1);
	} 

	/**
	 * True only when external storage is mounted read-only.
	 */
	public static boolean isExternalStorageReadOnly() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available */
	public static boolean isExternalStorageAvailable() {
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			return true;
		}
		return false;
	}

	
	
	/**
	 * Shows the help text with OK as its only button. The dialog's current window attributes are
	 * copied, set to full width and wrapped height, and applied after show().
	 */
	public void mydialogayudanew(){				
		AlertDialog.Builder builder = new AlertDialog.Builder(AndrCalcx.this);		
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("AndrCalcx");
		builder.setMessage(R.string.msayuda);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {}	
		});

		AlertDialog dialog=builder.create();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());		
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		params.width=WindowManager.LayoutParams.FILL_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(params);		
	}

	/**
	 * Builds the seven-item main menu; only item 4's label differs, naming the sound state the
	 * press will switch to. The item index selects samples, help, about, exit, sound toggle, open
	 * or save.
	 */
	public void mymenustart0(){    	

		CharSequence[] itemsk;
		if (sontec){
			itemsk=new CharSequence[7];        	
			itemsk[0]="Samples";
			itemsk[1]="Help";
			itemsk[2]="About";
			itemsk[3]="Exit";
			itemsk[4]="Sound off";
			itemsk[5]="Open";
			itemsk[6]="Save";
		}else {
			itemsk=new CharSequence[7];        	
			itemsk[0]="Samples";
			itemsk[1]="Help";
			itemsk[2]="About";
			itemsk[3]="Exit";
			itemsk[4]="Sound on";
			itemsk[5]="Open";
			itemsk[6]="Save";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(AndrCalcx.this);
		builder.setItems(itemsk, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				if (pos==0) muestras(); 
				else if (pos==1) mydialogayudanew();
				else if (pos==2) mabout();	
				else if (pos==3){ 
					// The goodbye text is written to c2 just before finish() closes the activity.
					c2.setText("Good bye");
					finish();
				} else if (pos==4){ 				
					if (sontec) sontec=false;
					else sontec=true;	
				} else if (pos==5) mopen();
				else if (pos==6) msave();
			}
		});
		AlertDialog dialog=builder.create();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());  
		// Half the screen width, or three-quarters on small screens.
		if (espeque) params.width=(int)(xmax*3f/4f);
		else params.width=(int)(xmax/2f);
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog window is offset half the screen right and half the screen up from its
		// default position, and drawn at 70% opacity.
		params.x=(int)(xmax/2f);params.y=-(int)(ymax/2f);
		params.alpha=0.7f;
		dialog.show();		
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Lists the inverse, hyperbolic and inverse hyperbolic forms of sin, cos or tan (myopseno 0, 1
	 * or 2). The chosen name plus an opening parenthesis is inserted only when msalida is 1, that
	 * is, when the key press came with fdedo 1.
	 */
	public void mseno(final int msalida,final int myopseno){
		final CharSequence[] itemnuevo=new CharSequence[3];
		if (myopseno==0){
			itemnuevo[0]="asin";itemnuevo[1]="sinh";itemnuevo[2]="asinh";
		}else if(myopseno==1){
			itemnuevo[0]="acos";itemnuevo[1]="cosh";itemnuevo[2]="acosh";
		} else if(myopseno==2){
			itemnuevo[0]="atan";itemnuevo[1]="tanh";itemnuevo[2]="atanh";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(AndrCalcx.this);
		builder.setTitle("Trig.");
		builder.setItems(itemnuevo, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				if (msalida==1){
					if (pos==0) ponesk(itemnuevo[0].toString()+"(");
					else if (pos==1) ponesk(itemnuevo[1].toString()+"(");
					else if (pos==2) ponesk(itemnuevo[2].toString()+"(");
				}
			}
		});
		AlertDialog dialog=builder.create();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.alpha=0.8f;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		if (espeque) params.width=(int)(xmax*3f/4f);
		else params.width=(int)(xmax/2f);
		dialog.show();		
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Shows the version string in a dialog with an OK button that only closes it.
	 */
	public void mabout(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);    
		builder.setIcon(R.drawable.ic_launcher).setTitle("AndrCalcx").setMessage(getString(R.string.mversion)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {                       
			}
		}).show();
	}

	/**
	 * Sample labels. The first 14 are expressions copied straight into c2; the rest are names for
	 * presets applied in the click handler.
	 */
	CharSequence[] items1 =new CharSequence[23];
	public void muestras(){
		items1[0]="(X*X-Y*Y)/6";
		items1[1]="0.1*X*X-10*X-30;3*X";
		items1[2]="200*sin(X/25)";
		items1[3]="if(X < 0, 0, X)";
		items1[4]="(4-X*X-Y*Y)/4";
		items1[5]="sin(X/2)*cos(Y/3)";
		items1[6]="if(X > 5 & Y > 5,5,-5)";
		items1[7]="400*sin(X/8)/e^(abs(X)/100)";
		items1[8]="e^(X/20)-50";
		items1[9]="(X+100)*(X-200)/100";
		items1[10]="tp0(-1,1,X*X*X-3*X+2)";
		items1[11]="\u222b(0,1,sin(X)/e^X)";
		items1[12]="if(X>0,200*sin(X/5)/e^(X/50),50*sin(X/5))";
		items1[13]="200*sin(4*\u03b1)";	
		items1[14]="3D Cone";	
		items1[15]="3D Cylinder";
		items1[16]="Torus";
		items1[17]="3D Spiral";
		items1[18]="3D Curve 1";
		items1[19]="3D Curve 2";
		items1[20]="Statistics";
		items1[21]="Polygons";
		items1[22]="Numeric";
		AlertDialog.Builder builder = new AlertDialog.Builder(AndrCalcx.this);
		builder.setItems(items1, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {           
				// Indexes below 14 replace the whole expression. Indexes 14 to 17 rewrite surface
				// expressions 0 to 4, 18 and 19 rewrite curve expressions 6 to 9, and 20 to 22
				// load the sample data lists together with their last-index counts.
				if (which<14){
					c2.setText(items1[which].toString());					
				} else if (which==14){
					mmesf[0]="5*cos(a)*t";
					mmesf[1]="5*sin(a)*t";
					mmesf[2]="-10*t+20";
					mmesf[3]="0 , 2*\u03c0"; 
					mmesf[4]="\u03c0/8 , \u03c0-\u03c0/8";
					c1.setText("");
					c1.setHint("Press sph key");
				} else if (which==15){
					mmesf[0]="10*cos(a)";
					mmesf[1]="10*sin(a)";
					mmesf[2]="-10*t+20";
					mmesf[3]="0 , 2*\u03c0"; 
					mmesf[4]="\u03c0/8 , \u03c0-\u03c0/8";
					c1.setText("");
					c1.setHint("Press sph key");
				} else if (which==16){
					mmesf[0]="(10+5*sin(t))*cos(a)";
					mmesf[1]="(10+5*sin(t))*sin(a)";
					mmesf[2]="5*cos(t)";
					mmesf[3]="0 , \u03c0"; 
					mmesf[4]="0 , 2*\u03c0";
					c1.setText("");
					c1.setHint("Press sph key");
				} else if (which==17){
					mmesf[0]="(10+10*sin(t))*cos(a)";
					mmesf[1]="(10+10*sin(t))*sin(a)";
					mmesf[2]="5*cos(t)+8*a-20";
					mmesf[3]="0 , 2*\u03c0"; 
					mmesf[4]="0 , \u03c0/2";
					c1.setText("");
					c1.setHint("Press sph key");
				} else if (which==18){
					mmesf[6]="10*cos(3*u)"; 
					mmesf[7]="20*cos(u)*cos(u)";
					mmesf[8]="10*sin(2*u)";
					mmesf[9]="-\u03c0, \u03c0";
					c1.setText("");
					c1.setHint("Long press sph key");
				} else if (which==19){
					mmesf[6]="10*(cos(u)-cos(100*u)^3)"; 
					mmesf[7]="10*(sin(u)-sin(50*u)^3)";
					mmesf[8]="4*u";
					mmesf[9]="-2*\u03c0, 2*\u03c0";
					c1.setText("");
					c1.setHint("Long press sph key");
				} else if (which==20){
					emem[0]=1;emem[1]=2.5;emem[2]=3.5;emem[3]=4.0;
					// nemem 3 marks emem[0..3] as filled, four values, matching the last-index
					// convention.
					nemem=3;
					c1.setText("");
					c1.setHint("Edat() ready");
				} else if (which==21){
					mathmem[0]=0;mathmem[1]=0;mathmem[2]=0;mathmem[3]=1;
					mathmem[4]=1;mathmem[5]=1;mathmem[6]=2;mathmem[7]=0;
					nmathmem=7;
					c1.setText("");
					c1.setHint("Mdat() ready");
				} else if (which==22){
					vgcd[0]=4;vgcd[1]=8;vgcd[2]=12;
					ngcd=2;
					c1.setText("");
					c1.setHint("Gdat() ready");
				}
			}
		});
		AlertDialog al=builder.create();
		al.show();    
	}

	/**
	 * Builds a single save string: the eleven mmesf entries, then the expression, then each list
	 * as its last index followed by its values, every field ending in a semicolon. With vgcd 4, 8,
	 * 12 the Gdat part reads 2;4;8;12;. The name is asked for afterwards, and ".txt" is appended.
	 */
	public void msave(){		
		metext="";
		for (int i1=0;i1<11;i1++){
			metext=metext+mmesf[i1];
			metext=metext+";";
		}
		String expression=c2.getText().toString();
		// Semicolons in the expression become # so they do not split the fields; mopen turns #
		// back into semicolons, including any # the user typed.
		if (expression.contains(";"))expression=	expression.replace(";", "#");
		metext=metext+expression;
		metext=metext+";";
		metext=metext+ngcd;
		metext=metext+";";
		for (int i1=0; i1<ngcd+1; i1++) {
			metext=metext+vgcd[i1];
			metext=metext+";";
		}
		metext=metext+nmathmem;
		metext=metext+";";
		for (int i1=0; i1<nmathmem+1; i1++) {
			metext=metext+mathmem[i1];
			metext=metext+";";
		}
		metext=metext+nemem;
		metext=metext+";";
		for (int i1=0; i1<nemem+1; i1++) {
			metext=metext+emem[i1];
			metext=metext+";";	
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Set file name");
		final EditText input=new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String ftext=input.getText().toString()+".txt";
				saveFile(getApplicationContext(),metext,ftext);				
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();		
	}

	/**
	 * Writes content to the app-specific external files directory as one serialized Java String,
	 * so despite the .txt name the file is a Java serialization stream. Returns true only when
	 * writeObject finished, and each failure is reported with a toast.
	 */
	public static boolean saveFile(Context context, String content, String filename) {
		boolean result = false;
		if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {			 
			Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_LONG).show();
			return false;
		}
		File directory = context.getExternalFilesDir(null);
		File file = new File(directory, filename);
		ObjectOutputStream oOS = null;
		try {
			FileOutputStream fileOut = new FileOutputStream(file);
			oOS = new ObjectOutputStream(fileOut);
			oOS.writeObject(content);
			result = true;
		} catch (IOException e) {
			Toast.makeText(context, "Error writing " + file, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(context, "Failed to save file", Toast.LENGTH_LONG).show();
		} finally {
			// The close is wrapped in its own catch, so a failure to close does not change the
			// result already set.
			try { oOS.close(); } catch (Exception e) { }
		}
		return result;
	}


	/**
	 * Lists the files in the app's external directory. Picking one reads it back and splits it on
	 * semicolons in the order msave wrote: eleven mmesf fields, the expression, then the Gdat,
	 * Mdat and Edat counts and values.
	 */
	public void mopen(){
		listafiles(getApplicationContext());
		int ilista=fitem.size();
		if (ilista<=0) {
			Toast.makeText(getApplicationContext(), getString(R.string.aviso01), Toast.LENGTH_LONG).show();
			return;
		}
		CharSequence[] itemsk = new CharSequence[ilista];
		for (int i=0;i<ilista;i++){
			itemsk[i]=fitem.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select file");
		builder.setItems(itemsk, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String myload=readFile(getApplicationContext(),fitem.get(which));
				if (myload!=null){
					// The first twelve fields are the eleven mmesf strings and the expression. A
					// missing semicolon ends loading at once, keeping the fields already applied.
					int nfields=12;
					int posisi=0,ultima=0,conser=0;
					for (int t=0;t<nfields;t++){
						posisi=myload.indexOf(';',ultima);
						if (posisi>=0) {
							if (t<11) mmesf[t]=myload.substring(conser,posisi);
							else {
								String expression=myload.substring(conser,posisi);
								if (expression.contains("#")) expression=expression.replace("#", ";");
								c2.setText(expression);
							}
							ultima=posisi+1;conser=ultima;
						} else return;						
					}					
					posisi=myload.indexOf(';',ultima);
					if (posisi>=0) {
						// Counts and values are read with parseDouble and then cast, so both 2 and
						// 2.0 are accepted. A number that fails to parse shows an error in c1 and
						// stops there, with the count reset to 0 when the failure is in the count
						// itself.
						try{ngcd=(int)Double.parseDouble(myload.substring(conser,posisi));
						ultima=posisi+1;
						for (int m=0;m<ngcd+1;m++){
							posisi=myload.indexOf(';',ultima);							
							if (posisi>=0) {
								try {vgcd[m]=(int)Double.parseDouble(myload.substring(ultima,posisi));
								ultima=posisi+1;
								} catch (NumberFormatException nfe){
									c1.setText("Error reading Gdat");
									return;
								}
							} else return;
						}
						} catch (NumberFormatException nfe){
							ngcd=0;
							c1.setText("Error reading Gdat");
							return;
						}

						posisi=myload.indexOf(';',ultima);
						if (posisi>=0) {
							try{
								nmathmem=(int)Double.parseDouble(myload.substring(ultima,posisi));
								ultima=posisi+1;
								for (int m=0;m<nmathmem+1;m++){
									posisi=myload.indexOf(';',ultima);
									if (posisi>=0) {
										try {mathmem[m]=Double.parseDouble(myload.substring(ultima,posisi));
										ultima=posisi+1;
										} catch (NumberFormatException nfe){
											c1.setText("Error reading Mdat");
											return;
										}
									} else return;
								}	
							} catch (NumberFormatException nfe){
								nmathmem=0;
								c1.setText("Error reading Mdat");
								return;
							}

							posisi=myload.indexOf(';',ultima); 
							if (posisi>=0) {
								try {nemem=(int)Double.parseDouble(myload.substring(ultima,posisi));
								ultima=posisi+1;
								} catch (NumberFormatException nfe){
									nemem=0;
									c1.setText("Error reading Edat");
									return;
								}
								for (int m=0;m<nemem+1;m++){
									posisi=myload.indexOf(';',ultima);
									if (posisi>=0) {
										try {emem[m]=Double.parseDouble(myload.substring(ultima,posisi));
										ultima=posisi+1;
										} catch (NumberFormatException nfe){
											c1.setText("Error reading Edat");
											return;
										}
									} else return;
								}
							}
						}	
					}
				}
			}
		});
		AlertDialog al=builder.create();
		al.show();   
	}

	/**
	 * Fills fitem with the name of every file in the app's external files directory, leaving it
	 * empty when storage is unavailable or read-only. mopen relies on fitem being set to a new
	 * list first.
	 */
	public void listafiles(Context context) {
		fitem = new ArrayList<String>();
		if (isExternalStorageReadOnly() || (isExternalStorageAvailable() == false)) {			 
			Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_LONG).show();
			return;
		} 
		File directory =getExternalFilesDir(null);		
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++){
			File  f=files[i];			
			fitem.add(f.getName());			
		}
	}



	
	List<String> fitem=null;


	/**
	 * Reads one serialized object from the named file and returns its toString(), or null after a
	 * toast when storage is unavailable or reading fails.
	 */
	public static String readFile(Context context, String filename) {
		String result = null;
		if (isExternalStorageReadOnly() || (isExternalStorageAvailable() == false)) {			 
			Toast.makeText(context, "Storage not available or read only", Toast.LENGTH_LONG).show();
		}
		else {
			File directory = context.getExternalFilesDir(null);
			File file = new File(directory, filename);
			ObjectInputStream oIS = null;
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(file);
				oIS = new ObjectInputStream(fileIn);
				result=oIS.readObject().toString();
			} catch (Exception ex) {
				Toast.makeText(context, "failed to load file", Toast.LENGTH_LONG).show();
			} finally {
				if (fileIn != null) {
					try { fileIn.close(); } catch (Exception e) {}
				}
			}	
		}
		return result;
	}

	/**
	 * Edits surface expressions 0 to 4 in five fields. The values are written back only on OK, and
	 * the dialog is pinned to the top of the screen so the fields stay visible.
	 */
	public void dialogdatosinout(){		
		AlertDialog.Builder builder=new AlertDialog.Builder(AndrCalcx.this);
		LayoutInflater inflater =getLayoutInflater();
		View convertView=inflater.inflate(R.layout.dialogdatosinoutnew,null);
		builder.setView(convertView);
		final EditText text01=convertView.findViewById(R.id.edittext01);
		final EditText text02=convertView.findViewById(R.id.edittext02);
		final EditText text03=convertView.findViewById(R.id.edittext03);
		final EditText text04=convertView.findViewById(R.id.edittext04);
		final EditText text05=convertView.findViewById(R.id.edittext05);

		text01.setText(""+mmesf[0]);
		text02.setText(""+mmesf[1]);
		text03.setText(""+mmesf[2]);
		text04.setText(""+mmesf[3]);
		text05.setText(""+mmesf[4]);		

		builder.setTitle(getString(R.string.tolertitu)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface alert, int whichButton) {

				mmesf[0]=text01.getText().toString();
				mmesf[1]=text02.getText().toString();
				mmesf[2]=text03.getText().toString();
				mmesf[3]=text04.getText().toString();
				mmesf[4]=text05.getText().toString();
			}
		});	
		AlertDialog alert = builder.show();
		alert.getWindow().setGravity(Gravity.TOP);
	}
	
	/**
	 * Same editor for the line-graph expressions 5 to 9, using its own layout and title.
	 */
	public void dialogdatosinoutl(){	
		AlertDialog.Builder builder=new AlertDialog.Builder(AndrCalcx.this);
		LayoutInflater inflater =getLayoutInflater();
		View convertView=inflater.inflate(R.layout.dialogdatosinoutnewl,null);
		builder.setView(convertView);
		final EditText text06=convertView.findViewById(R.id.edittext06);
		final EditText text07=convertView.findViewById(R.id.edittext07);
		final EditText text08=convertView.findViewById(R.id.edittext08);
		final EditText text09=convertView.findViewById(R.id.edittext09);
		final EditText text10=convertView.findViewById(R.id.edittext10);

		text06.setText(""+mmesf[5]);
		text07.setText(""+mmesf[6]);
		text08.setText(""+mmesf[7]);
		text09.setText(""+mmesf[8]);
		text10.setText(""+mmesf[9]);

		builder.setTitle(getString(R.string.tolertitul)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface alert, int whichButton) {

				mmesf[5]=text06.getText().toString();
				mmesf[6]=text07.getText().toString();
				mmesf[7]=text08.getText().toString();
				mmesf[8]=text09.getText().toString();
				mmesf[9]=text10.getText().toString();
			}
		});	
		AlertDialog alert = builder.show();
		alert.getWindow().setGravity(Gravity.TOP);
	}       

	/**
	 * Shows all thirteen memories as "Mn:content". storcl 0 titles the list MR and storcl 1 titles
	 * it MS; the tapped slot index is the memory used.
	 */
	public void mstorcl(final int storcl){
		CharSequence[] itemsk=new CharSequence[13];
		itemsk[0]="M0";
		itemsk[1]="M1";
		itemsk[2]="M2";
		itemsk[3]="M3";
		itemsk[4]="M4";
		itemsk[5]="M5";
		itemsk[6]="M6";
		itemsk[7]="M7";
		itemsk[8]="M8";
		itemsk[9]="M9";
		itemsk[10]="M10";
		itemsk[11]="M11";
		itemsk[12]="M12";
		for (int i=0; i<13; i++) {
			itemsk[i]=itemsk[i]+":"+mmem[i];
		}   	 
		AlertDialog.Builder builder = new AlertDialog.Builder(AndrCalcx.this);
		if (storcl==0) builder.setTitle("MR");
		else builder.setTitle("MS");
		builder.setItems(itemsk, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				// storcl 0 recalls the memory into the input, 1 stores the active field
				if (storcl==0) ponesk(mmem[pos]);
				// A store copies the field last tapped: c1 when esc1c2 is 1 and c2 when it is 2,
				// as set by the fields' touch listeners.
				if (storcl==1) {
					if (esc1c2==1){
						mmem[pos]=c1.getText().toString();														 
					}else if (esc1c2==2) {
						mmem[pos]=c2.getText().toString();														 
					}
				}
			}
		});
		AlertDialog al=builder.create();    	
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(al.getWindow().getAttributes());
		params.alpha=0.8f;
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		params.width=WindowManager.LayoutParams.WRAP_CONTENT;
		al.show(); 
		al.getWindow().setAttributes(params);
	}

	/**
	 * Which field the memory store copies: 1 is c1, 2 is c2. It starts at 1, so a store before any
	 * field is tapped copies c1.
	 */
	int esc1c2=1;

}
