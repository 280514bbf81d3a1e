/*
 * Draws a calculator's graph into a bitmap shown by an ImageView: 2D plots (one function, two
 * functions with their cut points, polar curves, a closed polygon from stored values) or 3D
 * surfaces, parametric surfaces and space curves. The plot type comes from static flags in
 * AndrCalcx, and expressions are evaluated by a Parsea instance whose input string, position and
 * parameter fields are set before each mpars call. For surfaces, a generator fills the ml array
 * with four-vertex planes, puntosmedios computes their centroids once, and mycalcu then places the
 * camera, shades, projects, sorts far-to-near and paints. Touch events change zoom and pan in 2D,
 * or camera distance and angles in 3D, and redraw. pro() shares state with its callers: it reads
 * the fields x, y, z and writes xp, yp.
 */
package com.peltevik.andrcalcx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class Render3D extends Activity
{
	/**
	 * Main drawing surface: full screen width, 80% of screen height; mCanvas draws into it and the
	 * ImageView displays it.
	 */
	Bitmap bMap;
    /**
     * Second anaglyph view; created only when esanaglif is positive, so it stays null otherwise
     * and both exit paths check for null before recycling.
     */
    Bitmap bMap2=null;
    ImageView image;
    Canvas mCanvas;
    Canvas mCanvas2;
    private Button stop_button;
    float xmax;
    float ymax;
    /**
     * Real height of bMap in pixels; the vertical centre of every plot and the button strip are
     * measured from it, not from ymax.
     */
    float mymax;
    double xpar;
    double ypar;
    double xv;
    double yv;
    double zv;
    /**
     * Scratch input for pro(): a world point is loaded here before each call.
     */
    double x;
    double y;
    double z;
    /**
     * Screen position written by pro() when it returns 1.
     */
    double xp;
    double yp;
    /**
     * Pointer position at the previous move event; only the sign of the change from it is used.
     */
    int xm;
    int ym;
    int resolucion;
    int mx;
    int my;
    float escalax;
    float escalay;
    boolean guardaesdeg;
    int linearaices=0;
    Parsea mp = new Parsea();
    /**
     * Set by a tap in the bottom button strip and cleared on ACTION_UP, so the drag that follows a
     * zoom tap does not also rotate or pan.
     */
    Boolean eszoom=false;
    int ppoints;
    /**
     * Number of filled entries in ml; every loop over planes or curve points stops here.
     */
    int nump;
    int num2;
	/**
	 * Generators stop as soon as nump reaches MAX_PLANO-5, so at most 9995 entries are filled.
	 */
	int MAX_PLANO=10000;
    private mPLANO[] ml = new mPLANO[MAX_PLANO];
	/**
	 * Base colour of shaded faces in the plain view, scaled by the intensity computed in
	 * intensidadcolor.
	 */
	int crr=125,cgg=255,cbb=255;
	/**
	 * es3d selects colour and horizontal shift for the view being drawn: 0 plain, 1 first anaglyph
	 * view, 2 second anaglyph view.
	 */
	int essolid=1,es3d=0,esanaglif=0,tfino;
	double limui,limuf,limai,limaf,limti,limtf;
	static String sBufferlimu,sBufferlima,sBufferlimt;
	String sBufferlimx="-10 , 10",sBufferlimy="-10 , 10",sBufferx="",sBuffery="",sBufferz="",sBufferxu="",sBufferyu="",sBufferzu="";
	/**
	 * Constant subtracted from each plane's anaglyph shift; mycalcu and mdraw3dcurv set it from
	 * esanaglif.
	 */
	float factdesp;
	float deltamove;
	double rr,srr,limxi,limxf,limyi,limyf;
	int z2[]=new int[10000];
	int x2[]=new int[10000],y2[]=new int[10000];
	
	/**
	 * Horizontal pan of the 2D origin in pixels, added to xmax/2 wherever the origin is placed.
	 */
	float despzx=0;
	/**
	 * 2D pixels per world unit (drawpoly uses 100 times this); the minus button never takes it
	 * below 0.25.
	 */
	float zoom=1;
	/**
	 * Camera angles: alfa turns around the z axis and teta is measured from it; sa, ca, st, ct
	 * cache their sines and cosines for pro().
	 */
	double teta,salfa;
	double alfa;
	double sa, ca, st, ct;
	double steta;
	Paint  paint,paintor,paintmm;
	
	/**
	 * One face of a surface with four vertices, their centroid, a depth equal to the negated
	 * distance from the centroid to the camera, a packed colour, and screenpoint coordinates
	 * stored in hundredths of a pixel. projected is 1 only if all four vertices landed in front of
	 * the camera on the last projection. Curve mode uses only vertice[0] of each entry.
	 */
	public class mPLANO {

		class Vertex {
			double x, y, z;

			public Vertex() {}
		}
	
	    Vertex midpoint;
	    float depth;
	    Vertex vertice[];
	    Point screenpoint[];
	    int color,projected,spareR,spareG,spareB;
	    int vertexCount;
	    
	    
	    /**
	     * Allocates every vertex and point, so generators and the projection can write fields
	     * directly without null checks.
	     */
	    public mPLANO()
	    {
	    	midpoint = new Vertex();
	    	vertice=new Vertex[4];
	    	screenpoint=new Point[4];
	        int i;
	        for (i=0;i<4;i++)
	        {
	        	vertice[i]=new Vertex();
	        	screenpoint[i]=new Point();
	        }
	    }
	   
	};

	public class mPOINT
	{
		double x,y,z;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainh2);
        // Keeps the soft keyboard hidden while the plot is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mp.rpar=0;
        // The degree flag is saved, forced off while plotting, and restored by both exit paths.
        guardaesdeg=AndrCalcx.esdeg;
        AndrCalcx.esdeg=false;
        xmax=AndrCalcx.xmax;
        ymax=AndrCalcx.ymax;
        escalax=AndrCalcx.escalax;
        escalay=AndrCalcx.escalay;

        stop_button=findViewById(R.id.Button02);
        stop_button.setTextSize(16*escalax);
        stop_button.setHeight((int) (64*escalay));
        stop_button.setOnClickListener(stop_button_handle);
        image= findViewById(R.id.myimage2);
        
        double altogr;
        // Plot height is 80% of the screen height; e.g. ymax 1000 gives an 800 px bitmap.
        altogr=(int)ymax*8.0/10;
        
        bMap = Bitmap.createBitmap((int)xmax , (int) altogr , Bitmap.Config.ARGB_8888);
        bMap.setDensity(Bitmap.DENSITY_NONE);
        image.setImageBitmap(bMap);
        mymax=bMap.getHeight();
        esanaglif=AndrCalcx.esanaglif;
        essolid=AndrCalcx.essolid;
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);
        paintmm = new Paint();
        paintmm.setStyle(Style.FILL_AND_STROKE);
        paintmm.setTextSize(64*escalax);
        paintmm.setColor(Color.rgb(150,150,50));
        paintor = new Paint();

        mCanvas = new Canvas(bMap); 
        mCanvas.drawColor(Color.BLACK);

        if (esanaglif>0)
        {
        	// Integer arithmetic on the truncated height: ymax 1000 gives a 752 px second view,
        	// later blended onto bMap at its top-left corner.
        	bMap2 = Bitmap.createBitmap((int)xmax , (int)ymax*256/340 , Bitmap.Config.ARGB_8888);
            bMap2.setDensity(Bitmap.DENSITY_NONE);
        	mCanvas2 = new Canvas(bMap2); 
            mCanvas2.drawColor(Color.BLACK);
        }

        // Surface order matters: ini3d allocates planes, ini sets the camera and nump, the
        // generator fills vertices, puntosmedios needs those vertices, and mycalcu needs the
        // midpoints.
        if (AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf)
        {
            ini3d();
            ini();
            if (AndrCalcx.esgraf3desf)
                goesf();
            else
                go();
            puntosmedios();
            mycalcu();
        }
        else
        {
	        if (AndrCalcx.esgraf || AndrCalcx.esgrafd || AndrCalcx.esgrafpol)
	        {
	            mdraw2d();
	        }
	        else
	        {
	            // Curves need no midpoints: mdraw3dcurv measures each point's distance itself.
	            if (AndrCalcx.esgraf3dcurv)
	            {
	            	ini();
	            	ini3d();
		            gocurv();
		            mdraw3dcurv();
	            }
	        }
        }
    }
	
	/**
	 * Ends the plot: clears every plot flag (and the c1 hint for the 3D modes), recycles the
	 * bitmaps, restores the degree flag and closes the activity.
	 */
	private View.OnClickListener stop_button_handle = new View.OnClickListener() 
	{
		
		
		public void onClick(View v) 
		{
	        if (AndrCalcx.esgraf3d) 
	        {
	            AndrCalcx.esgraf3d=false;
	            AndrCalcx.c1.setHint("");
	        }
	        if (AndrCalcx.esgraf) 
	            AndrCalcx.esgraf=false;
            if (AndrCalcx.esgrafpol)
            	AndrCalcx.esgrafpol=false;
            if (AndrCalcx.esgrafd) 
	            AndrCalcx.esgrafd=false;
            if (AndrCalcx.esgraf3desf) 
	        {
            	AndrCalcx.esgraf3desf=false;
                AndrCalcx.c1.setHint("");
	        }
            if (AndrCalcx.esgraf3dcurv) 
	        {
	            AndrCalcx.esgraf3dcurv=false;
	            AndrCalcx.c1.setHint("");
	        }
	        // Bitmaps are recycled before finish, so nothing may draw into them after this point.
	        bMap.recycle();
	        if (bMap2!=null)
        		bMap2.recycle();
	        AndrCalcx.esdeg=guardaesdeg;
	        Render3D.this.finish();
		}
	};

	/**
	 * The back key does the same cleanup as the stop button; any other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
	        if (AndrCalcx.esgraf3d) 
	        {
	            AndrCalcx.esgraf3d=false;
	            AndrCalcx.c1.setHint("");
	        }
	        if (AndrCalcx.esgraf) 
	            AndrCalcx.esgraf=false;
            if (AndrCalcx.esgrafpol) 
	            AndrCalcx.esgrafpol=false;
	        if (AndrCalcx.esgrafd) 
	            AndrCalcx.esgrafd=false;
            if (AndrCalcx.esgraf3desf) 
	        {
            	AndrCalcx.esgraf3desf=false;
                AndrCalcx.c1.setHint("");
	        }
            if (AndrCalcx.esgraf3dcurv) 
	        {
	            AndrCalcx.esgraf3dcurv=false;
	            AndrCalcx.c1.setHint("");
	        }
	        bMap.recycle();
	        if (bMap2!=null)
	        		bMap2.recycle();
	        AndrCalcx.esdeg=guardaesdeg;
	        finish();
            // Returns false after finishing, so the key is reported as not consumed.
            return false;
        }

        return super.onKeyDown(keyCode, event);
	 }
	
	
	public void ini()
	{
		nump=0;
	    // rr is negative, so points in front of the camera give a negative denominator in pro();
	    // escalax 1 gives -150 and escalax 2 gives -75.
	    rr=-150.0 / escalax;
	    teta=1.0;
	    steta=teta;
	    alfa=(float)(-0.7);
	    salfa=alfa;
	    sa=(float)Math.sin(alfa);
	    ca=(float)Math.cos(alfa);
	    st=(float)Math.sin(teta);
	    ct=(float)Math.cos(teta);

	    // Camera position in spherical form from rr, teta and alfa; proplanos and mdraw3dcurv
	    // recompute it the same way after each angle change.
	    xv=rr * st * ca;
	    yv=st * rr * sa;
	    zv=rr * ct;

	    // Each move event turns alfa or teta by 0.05 radians, whatever the drag distance.
	    deltamove=(float)(1.0/20.0);
	    tfino=0;
	    ym=xm=0;
	    // ppoints selects the sampling step in go and goesf.
	    ppoints=AndrCalcx.ppoints;
	    resolucion=0;
	    factdesp=(float) 45.0;
	}
	
	public void ini3d()
	{
	    int i;
        // All planes are allocated before any generator runs, so sampling never allocates.
        for (i=0;i<MAX_PLANO;i++)
        {
        	ml[i]=new mPLANO();
        }
	}
	
	//ocurre cuando se hace touch en la pantalla
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        
        switch(event.getAction())
        {
        	case MotionEvent.ACTION_DOWN:

                // 2D plots: a tap in the bottom strip zooms, a tap anywhere else pans.
                if (AndrCalcx.esgraf || AndrCalcx.esgrafd  || AndrCalcx.esgrafpol)
                {
                	// Strip threshold is the bitmap height plus the stop button height minus
                	// 64*escalay; a tap in the middle half of the strip keeps zoom and pan
                	// unchanged.
                	float altogr=mymax+stop_button.getHeight()-64*escalay;
                    if (y>altogr)
                    {
                        // despzx is divided by the old zoom and multiplied by the new one, so the
                        // world x at the screen centre stays put; e.g. despzx 100, zoom 1,
                        // right-quarter tap gives zoom 2 and despzx 200.
                        despzx=despzx/zoom;  //scaling/zooming
                        if (x<xmax/4)
                        {
                            zoom=zoom/2;
                            if (zoom<0.25)
                                zoom=(float) 0.25;
                        }
                        else
                        if (x>(xmax-xmax/4))
                            zoom=zoom*2;
                        despzx=despzx*zoom;
                        eszoom=true;
                    }
                    else
                    	despzx=despzx-(int)(x-xmax/2);
                    mdraw2d();
                    image.invalidate();
                	return true;
                }
                else
                {
	                if (AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf || AndrCalcx.esgraf3dcurv)
	                {
		                // 3D strip: the left quarter makes rr more negative and moves the camera
		                // away, the right quarter brings it closer; a middle tap only redraws.
		                if (y>(mymax+stop_button.getHeight()-64*escalay))
		                {
		                    if (x<xmax/4)
		                    {
		                        rr-=10/escalax;
		                    }
		                    else 
		                    	if (x>(xmax-xmax/4))  rr+=10/escalax;
	                		if (AndrCalcx.esgraf3dcurv) mdraw3dcurv();
	                		else mycalcu();
	                		eszoom=true;
	                		image.invalidate();
		                }
	                }
                }

                break;
             case MotionEvent.ACTION_UP:
            	 eszoom=false;
            	 break;
             case MotionEvent.ACTION_MOVE:
            	 // A drag begun with a zoom tap is ignored until the finger lifts.
            	 if (eszoom) break;
            	 if (AndrCalcx.esgraf3d || AndrCalcx.esgraf3desf || AndrCalcx.esgraf3dcurv)
            	 {
            		 // xm and ym are updated only here, so the first move of a gesture compares
            		 // with where the previous one ended, or with 0,0.
            		 mx = (int) x;
            		 my = (int) y;
            		 int dx = mx - xm;
            		 int dy = my - ym;
            		 if (dx > 0) alfa += deltamove;
            		 if (dx < 0) alfa -= deltamove;
            		 if (dy > 0) teta -= deltamove;
            		 if (dy < 0) teta += deltamove;
            		 xm = mx;
            		 ym = my;
            		 if (AndrCalcx.esgraf3dcurv)
                 		mdraw3dcurv();
                 	 else
                 		mycalcu();
            	 }
            	 // Runs for every move, including 2D plots where nothing was redrawn.
            	 image.invalidate();
            	 break;
        }
        return true;
    }
    
    /**
     * Renders the surface: plain view into bMap, or, with an anaglyph mode, a second view into
     * bMap2 blended onto bMap. Each pass recomputes colours and projection for its own es3d value.
     */
    public void mycalcu()
    {
	    es3d=0;
	    // Mode 1 shifts views by 45 px and mode 2 by 1 px; both start with es3d 1 for the first
	    // view.
	    if (esanaglif==1) { es3d=1;factdesp=45;} 
	    else if (esanaglif==2) {es3d=1;factdesp=1;} 
	
	    //situa la camara (xv,yv,zv) segun alfa, teta y rr antes de medir distancias
	    proplanos();
	   // dist needs the camera position set by the call above, and intensidadcolor below needs the
	   // depths.
	   dist();
	
	    //esta funcion genera un color basado en la intensidad del plano
	    //y la posicion de la camara
	    intensidadcolor();
	
	    //esta funcion genera la proyeccion de los planos en la vista 2D
	    proplanos();
	
	    //quick sort por distancia a la camara
	    sort(0, nump-1);
	    // sort leaves depths ascending; depth is a negated distance, so the farthest plane is
	    // painted first and nearer ones cover it.
	    mCanvas.drawColor(Color.rgb(0, 0, 0));//borra el canvas
	    mpinta(mCanvas);//realiza el dibujado utilizando el Canvas
	    if (esanaglif==0) return;
    
        // Second view: red-only colours and the opposite shift, painted into bMap2.
        if (esanaglif>0) es3d=2;
        intensidadcolor();
        proplanos();
        mCanvas2.drawColor(Color.BLACK);
        mpinta(mCanvas2);
        
    	// SCREEN blending lets the red and blue-green views show through each other instead of the
    	// second covering the first.
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        mCanvas.drawBitmap(bMap2, 0, 0, paint);
        // paint is shared by every draw method, so the blend mode must be removed here.
        paint.setXfermode(null);
    }

    
    /**
     * Paints projected planes as closed quadrilaterals in array order, outlined or filled
     * according to essolid, then the zoom buttons.
     */
    public void mpinta(Canvas canvas)
    {
        int i;
        int ci;
        
        //los planos ya vienen ordenados, los mas lejanos se dibujan primero
        //inicializa el lapiz
        if (essolid==0)
        	 paint.setStyle(Style.STROKE);
        else
        	paint.setStyle(Style.FILL_AND_STROKE);
        // Color.rgb always sets full alpha, so no plane colour equals 0 and the first plane always
        // sets the paint colour; later planes skip setColor when the colour repeats.
        ci=0;
       
        for (i=0;i<nump;i++)
        {
            if (ml[i].projected==1)
            {
            	if (ml[i].color!=ci)
            		paint.setColor(ml[i].color);
            	Path path = new Path();
	            // screenpoint holds hundredths of a pixel, so dividing by 100 restores pixels with
	            // two decimals.
	            path.moveTo(((float)ml[i].screenpoint[0].x)/100, ((float)ml[i].screenpoint[0].y)/100);
	            path.lineTo(((float)ml[i].screenpoint[1].x)/100, ((float)ml[i].screenpoint[1].y)/100);
	            path.lineTo(((float)ml[i].screenpoint[2].x)/100, ((float)ml[i].screenpoint[2].y)/100);
	            path.lineTo(((float)ml[i].screenpoint[3].x)/100, ((float)ml[i].screenpoint[3].y)/100);
	            path.lineTo(((float)ml[i].screenpoint[0].x)/100, ((float)ml[i].screenpoint[0].y)/100);
	            path.close();
	            canvas.drawPath(path, paint);
            	ci=ml[i].color;
            }
        }
        // The zoom buttons go to mCanvas whatever canvas was passed, and are skipped for the
        // second anaglyph view so they are drawn once.
        if (es3d!=2)
        {
	    	paintmm.setColor(Color.rgb(100,80,50));
	    	mCanvas.drawCircle(40*escalax, mymax-16*escalax, 32*escalax, paintmm);
	    	mCanvas.drawCircle(xmax-40*escalax, mymax-16*escalax, 32*escalax, paintmm);
	    	paintmm.setColor(Color.rgb(150,150,50));
	    	mCanvas.drawText("-",32*escalax,mymax,paintmm);
	    	mCanvas.drawText("+",xmax-56*escalax,mymax,paintmm);
        }

    }

	//quick sort de los planos por distancia
	public void sort(int inicio, int fin)
	{
		// Quicksort on depth, ascending; an empty or single-element range (e.g. nump 0 gives
		// sort(0,-1)) returns at once.
		if (fin>inicio)
		{
			float pivote=ml[(inicio+fin)/2].depth;
			int i=inicio;
			int j=fin;
			// Both scans stop at the range ends, so they stay in bounds whatever the pivot value.
			while (i<=j)
			{
				while (i<fin && ml[i].depth<pivote) i++;
				while (j>inicio && ml[j].depth>pivote) j--;
				if (i<=j)
				{
					swap(i,j);
					i++;
					j--;
				}
			}
			// Recurses on the part left of j and the part right of i; elements between them equal
			// the pivot.
			if (inicio<j) sort(inicio,j);
			if (i<fin) sort(i,fin);
		}
	}

	/**
	 * Swaps references only; every plane's data moves with its object.
	 */
	public void swap(int i, int j)
	{
		mPLANO plano=ml[i];
		ml[i]=ml[j];
		ml[j]=plano;
	}

	//punto medio de los 4 vertices de cada plano
	public void puntosmedios()
	{
		int i,k;
		float sx,sy,sz;
		// Vertices don't change after generation, so this runs once per plot; rotation only moves
		// the camera.
		for (i=0;i<nump;i++)
		{
			sx=0;
			sy=0;
			sz=0;
			for (k=0;k<4;k++)
			{
				sx=(float)(sx+ml[i].vertice[k].x);
				sy=(float)(sy+ml[i].vertice[k].y);
				sz=(float)(sz+ml[i].vertice[k].z);
			}
			ml[i].midpoint.x=sx/4;
			ml[i].midpoint.y=sy/4;
			ml[i].midpoint.z=sz/4;
		}
	}

	//distancia de cada plano a la camara
	public void dist()
	{
		int i;
		for (i=0;i<nump;i++)
		{
			// Distance from the midpoint to the point (-xv,-yv,-zv), negated so ascending order
			// means far to near; a distance of 200 gives depth -200.
			ml[i].depth=-(float)Math.sqrt((ml[i].midpoint.x+xv)*(ml[i].midpoint.x+xv)
					+(ml[i].midpoint.y+yv)*(ml[i].midpoint.y+yv)
					+(ml[i].midpoint.z+zv)*(ml[i].midpoint.z+zv));
		}
	}

	/**
	 * Shades each plane from the angle between its normal and the line to the camera, writing a
	 * packed colour for the current es3d.
	 */
	public void intensidadcolor()
	{
		int i,inten;
		double dx1,dy1,dz1,dx2,dy2,dz2,modulos,producto;
		for (i=0;i<nump;i++)
		{
			// Two edges, v1 to v0 and v2 to v1, span the plane; their cross product is its normal.
			dx1=ml[i].vertice[0].x-ml[i].vertice[1].x;
			dy1=ml[i].vertice[0].y-ml[i].vertice[1].y;
			dz1=ml[i].vertice[0].z-ml[i].vertice[1].z;
			dx2=ml[i].vertice[1].x-ml[i].vertice[2].x;
			dy2=ml[i].vertice[1].y-ml[i].vertice[2].y;
			dz2=ml[i].vertice[1].z-ml[i].vertice[2].z;
			// Product of the edge lengths; for a rectangle this equals the normal's length, so
			// producto/modulos is a cosine times the distance.
			modulos=(float)(Math.sqrt(dx1*dx1+dy1*dy1+dz1*dz1)*Math.sqrt(dx2*dx2+dy2*dy2+dz2*dz2));
			//producto de la normal del plano por la direccion de la camara
			producto=(xv+ml[i].midpoint.x)*(dz1*dy2-dz2*dy1)
					+(yv+ml[i].midpoint.y)*(dz2*dx1-dz1*dx2)
					+(zv+ml[i].midpoint.z)*(dx2*dy1-dx1*dy2);
			// Dividing by depth (the negated distance) leaves a cosine in -1..1 scaled to 255; the
			// sign is dropped and the result clamped to 255.
			inten=(int)(producto/ml[i].depth/modulos*255.0);
			if (inten<0) inten=-inten;
			if (inten>255) inten=255;
			// E.g. inten 128 in the plain view gives rgb(62,128,128) from the base 125,255,255.
			if (es3d==0)
				ml[i].color=Color.rgb(crr*inten/255,cgg*inten/255,cbb*inten/255);
			else if (es3d==2)
				ml[i].color=Color.rgb(crr*inten/255*6/7,0,0);
			else if (es3d==1)
				ml[i].color=Color.rgb(0,cgg*inten/255/8,cbb*inten/255*4/5);
			// A positive product picks a separate, darker colour set, so the two sides of a
			// surface look different.
			if (producto>0.0)
			{
				if (es3d==0)
					ml[i].color=Color.rgb(inten*4/5,inten/4,inten/2);
				else if (es3d==2)
					ml[i].color=Color.rgb(inten/3,0,0);
				else if (es3d==1)
					ml[i].color=Color.rgb(0,inten/32,inten/4);
			}
		}
	}

	/**
	 * Recomputes the camera from the current angles, then projects every vertex of every plane
	 * into screenpoint, shifted for anaglyph views.
	 */
	public void proplanos()
	{
		int i,k;
		float f;
		sa=(float)Math.sin(alfa);
		ca=(float)Math.cos(alfa);
		st=(float)Math.sin(teta);
		ct=(float)Math.cos(teta);
		xv=rr * st * ca;
		yv=st * rr * sa;
		zv=rr * ct;
		for (i=0;i<nump;i++)
		{
			// Reset to 1 each pass; any vertex behind the camera clears it and mpinta skips the
			// plane.
			ml[i].projected=1;
			for (k=0;k<4;k++)
			{
				x=ml[i].vertice[k].x;
				y=ml[i].vertice[k].y;
				z=ml[i].vertice[k].z;
				if (pro()>0)
				{
					// Depth-dependent anaglyph shift: depth -200 and factdesp 45 give 20-45 = -25,
					// so view 1 moves right 25 px and view 2 left 25 px.
					f=(ml[i].depth-200)*10/ml[i].depth-factdesp;
					if (es3d==1) xp-=f;
					else if (es3d==2) xp+=f;
					// Stored as hundredths in ints to keep two decimals in Point.
					ml[i].screenpoint[k].x=(int)(xp*100.0);
					ml[i].screenpoint[k].y=(int)(yp*100.0);
				}
				else
					ml[i].projected=0;
			}
		}
	}

	//proyecta el punto (x,y,z) en pantalla (xp,yp); -1 si queda detras de la camara
	public int pro()
	{
		double prof,den,factor;
		// prof is the point's component along the camera's azimuth direction; ca*y-sa*x below is
		// the perpendicular horizontal component.
		prof=x*ca+y*sa;
		den=prof*st+ct*z+rr;
		// den is the point's offset along the view direction plus rr; a point in front of the
		// camera gives den of -1 or less, anything else returns -1 and leaves xp, yp unchanged.
		if (den>-1.0) return -1;
		factor=1000.0/den;
		// factor is negative, so axes are flipped; the world origin gives den = rr and lands
		// exactly at the bitmap centre.
		xp=(ca*y-sa*x)*factor+xmax/2;
		yp=(z*st-ct*prof)*factor+mymax/2;
		return 1;
	}
	
	/**
	 * Samples a parametric surface x(a,t), y(a,t), z(a,t) on a grid of a and t, one plane per
	 * cell; returns 0 if the plane array filled up, 1 otherwise.
	 */
	public float goesf() 
	{
	    float lit;
	    
	    // mmesf holds the x, y, z expressions at 0..2 and the a and t ranges at 3 and 4.
	    sBufferlima=AndrCalcx.mmesf[3];
	    sBufferlimt=AndrCalcx.mmesf[4];
	    sBufferx=AndrCalcx.mmesf[0]+"       ";
	    sBuffery=AndrCalcx.mmesf[1]+"       ";
	    sBufferz=AndrCalcx.mmesf[2]+"       ";
	    mp.nerror=0;
	    mp.ipl=0;
	    mp.pl= sBufferlima+"       ";
	    // ipl is not reset between the two calls, so the second reads the number after the first
	    // in a string like "0 , 6".
	    limai=mp.mpars(false);
	    limaf=mp.mpars(false);
	    // The upper a limit is capped at 3π.
	    if (limaf>2*Math.PI*3/2.0)
	        limaf=2*Math.PI*3/2.0;
	    mp.ipl=0;
	    mp.pl= sBufferlimt+"       ";
	    limti=mp.mpars(false);
	    limtf=mp.mpars(false);
	
	    nump=0;
	    // One step for both parameters; ppoints 1 gives a coarser step, 3 a finer one, any other
	    // value the default.
	    lit=0.19634955f;
	    switch (ppoints) 
	    {
	    	case 1:
	                lit=0.7853982f;
	                break;
	        case 3:
	                lit=0.09817477f;
	    }
	    // t runs down from limtf and a runs up from limai; the loop variables are the parser's own
	    // parameter fields.
	    for (mp.tpar=limtf;mp.tpar>limti;mp.tpar-=lit)
	    	for (mp.apar=limai;mp.apar<limaf;mp.apar+=lit)
	    	{
	    			ml[nump].vertexCount=4;
	    			
		            mp.pl= sBufferx;
		            mp.ipl=0;		            
		            ml[nump].vertice[0].x=mp.mpars(false);
		            
		            mp.pl= sBuffery; 
		            mp.ipl = 0;
		            ml[nump].vertice[0].y=mp.mpars(false);
		            
		            mp.pl= sBufferz; 
		            mp.ipl = 0;
		            ml[nump].vertice[0].z=mp.mpars(false);
		            
		            // Corners go (a,t), (a-lit,t), (a-lit,t-lit), (a,t-lit); the final tpar+=lit
		            // restores both parameters for the loops, and with limai 0 the first cell
		            // spans a from -lit to 0.
		            mp.apar-=lit;
		            mp.pl= sBufferx;
		            mp.ipl=0;		            
		            ml[nump].vertice[1].x=mp.mpars(false);
		            
		            mp.pl= sBuffery; 
		            mp.ipl = 0;
		            ml[nump].vertice[1].y=mp.mpars(false);
		            
		            mp.pl= sBufferz; 
		            mp.ipl = 0;
		            ml[nump].vertice[1].z=mp.mpars(false);
		            
		            mp.tpar-=lit;
		            mp.pl= sBufferx;
		            mp.ipl=0;		            
		            ml[nump].vertice[2].x=mp.mpars(false);
		            
		            mp.pl= sBuffery; 
		            mp.ipl = 0;
		            ml[nump].vertice[2].y=mp.mpars(false);
		            
		            mp.pl= sBufferz; 
		            mp.ipl = 0;
		            ml[nump].vertice[2].z=mp.mpars(false);
		            
		            mp.apar+=lit;
		            mp.pl= sBufferx;
		            mp.ipl=0;		            
		            ml[nump].vertice[3].x=mp.mpars(false);
		            
		            mp.pl= sBuffery; 
		            mp.ipl = 0;
		            ml[nump].vertice[3].y=mp.mpars(false);
		            
		            mp.pl= sBufferz; 
		            mp.ipl = 0;
		            ml[nump++].vertice[3].z=mp.mpars(false);
		            
		            mp.tpar+=lit;
	 	            
	 	            // Stops early once capacity is reached, leaving a partial surface.
	 	            if (nump>=MAX_PLANO-5) return 0;
	    	}
	    return 1;	
	}
	
	
	
	/**
	 * Samples z = f(x,y) from the c2 field on a square grid, one plane per cell; returns 0 if the
	 * plane array filled up, 1 otherwise.
	 */
	public float go() 
	{
	    float lit;

	    mp.nerror=0;
	    mp.ipl=0;
	    // Both ranges come from fixed "-10 , 10" strings read with two successive mpars calls.
	    mp.pl= sBufferlimx+"       ";
	    limxi =  mp.mpars(false);
	    limxf= mp.mpars(false);
	    mp.ipl=0;
	    mp.pl= sBufferlimy+"       ";
	    limyi =  mp.mpars(false);
	    limyf= mp.mpars(false);
  
	    String sBuffer=AndrCalcx.c2.getText().toString()+"       ";
	
	    nump=0;
	    // ppoints 1, 2, 3 give steps 4, 1 and 0.5; any other value gives 1.
	    if (ppoints == 1) lit=(float) 4.0;
	    else if (ppoints == 2) lit=(float) 1.0;
	    else if (ppoints == 3) lit = (float) 0.5;
	    else lit=(float) 1.0;

	    // Corners go (x,y), (x,y+lit), (x+lit,y+lit), (x+lit,y) and xpar, ypar end back where they
	    // started; step 1 over -10..10 gives 20×20 = 400 planes, step 0.5 gives 1600.
	    for (xpar=limxi;xpar<limxf;xpar+=lit)
	    	for (ypar=limyi;ypar<limyf;ypar+=lit)
	    	{
	    			ml[nump].vertexCount=4;
	    			
		            mp.xpar=xpar;
		            mp.ypar=ypar;
		            ml[nump].vertice[0].x=xpar;
		            ml[nump].vertice[0].y=ypar;
		            mp.pl= sBuffer; 
		            mp.ipl = 0;
		            ml[nump].vertice[0].z = mp.mpars(false);
		            
		            ypar+=lit;
		            mp.xpar=xpar;
		            mp.ypar=ypar;
		            ml[nump].vertice[1].x=xpar;
		            ml[nump].vertice[1].y=ypar;
		            mp.pl= sBuffer; 
		            mp.ipl = 0;
		            ml[nump].vertice[1].z = mp.mpars(false);
		            
		            xpar+=lit;
		            mp.xpar=xpar;
		            mp.ypar=ypar;
		            ml[nump].vertice[2].x=xpar;
		            ml[nump].vertice[2].y=ypar;
		            mp.pl= sBuffer; 
		            mp.ipl = 0;
		            ml[nump].vertice[2].z = mp.mpars(false);
		            
		            ypar-=lit;
		            mp.xpar=xpar;
		            mp.ypar=ypar;
		            ml[nump].vertice[3].x=xpar;
		            ml[nump].vertice[3].y=ypar;
		            mp.pl= sBuffer; 
		            mp.ipl = 0;
		            ml[nump++].vertice[3].z = mp.mpars(false);
		            xpar-=lit;
		            
		            if (nump>=MAX_PLANO-5) return 0;
	    	}

	    return 1;
	}
	
	/**
	 * Samples a space curve x(u), y(u), z(u) from mmesf 6..8 into vertice[0] of successive
	 * entries.
	 */
	public void gocurv()
	{
		double u;

	    nump=0;
	    sBufferxu=AndrCalcx.mmesf[6]+"       ";
	    sBufferyu=AndrCalcx.mmesf[7]+"       ";
	    sBufferzu=AndrCalcx.mmesf[8]+"       ";
	    sBufferlimu=AndrCalcx.mmesf[9];
	    mp.nerror=0;
	    mp.ipl=0;
	    mp.pl= sBufferlimu+"       ";
	    // The u range comes from mmesf[9], read as two successive numbers.
	    limui =  mp.mpars(false);
	    limuf= mp.mpars(false);
	    
	    // Step 0.01, so a range of 0..10 gives 1000 points, at most 9995 in all.
	    for (u=limui;u<limuf;u+=0.01)
	    {
	            mp.upar=u;
	            mp.pl= sBufferxu; 
	            mp.ipl = 0;
	            ml[nump].vertice[0].x = mp.mpars(false);
	            
	            mp.pl= sBufferyu; 
	            mp.ipl = 0;
	            ml[nump].vertice[0].y = mp.mpars(false);
	            
	            mp.pl= sBufferzu; 
	            mp.ipl = 0;
	            ml[nump++].vertice[0].z = mp.mpars(false);
	            
	            if (nump>=MAX_PLANO-5) return;
	    }
	}

	/**
	 * Draws the curve as a polyline through each visible projected point, then for anaglyph modes
	 * draws a second, oppositely shifted red copy onto the same canvas with SCREEN blending.
	 */
	public void mdraw3dcurv()
	{
		float xant=0,yant=0,desp;
		double distancia;
		boolean primero;
		int i;

	    es3d=0;
	    if (esanaglif==1) { es3d=1;factdesp=45;} 
	    else if (esanaglif==2) {es3d=1;factdesp=1;} 
	    sa=(float)Math.sin(alfa);
	    ca=(float)Math.cos(alfa);
	    st=(float)Math.sin(teta);
	    ct=(float)Math.cos(teta);
	    xv=rr * st * ca;
	    yv=st * rr * sa;
	    zv=rr * ct;
	    mCanvas.drawColor(Color.BLACK);
	    // One colour per pass: red in the plain view, dark blue for the first anaglyph view.
	    if (esanaglif==0) paint.setColor(Color.RED);
	    else paint.setColor(Color.rgb(0,0,150));

	    primero=true;
	    for (i=0;i<nump;i++)
	    {
	    	x=ml[i].vertice[0].x;
	    	y=ml[i].vertice[0].y;
	    	z=ml[i].vertice[0].z;
	    	// Same distance as dist(), computed per point because curves have no midpoints.
	    	distancia=Math.sqrt((x+xv)*(x+xv)+(y+yv)*(y+yv)+(z+zv)*(z+zv));
	    	if (pro()>0)
	    	{
	    		// At distance 200 and factdesp 45, desp is -45, so view 1 moves right 45 px.
	    		desp=(float)((distancia-200.0)*10.0/distancia-factdesp);
	    		if (es3d==1) xp-=desp;
	    		else if (es3d==2) xp+=desp;
	    		// The first visible point becomes a zero-length line; a point behind the camera is
	    		// skipped, so the line joins the last visible point to the next one.
	    		if (primero)
	    		{
	    			mCanvas.drawLine((float)xp,(float)yp,(float)xp,(float)yp,paint);
	    			primero=false;
	    		}
	    		else
	    			mCanvas.drawLine(xant,yant,(float)xp,(float)yp,paint);
	    		xant=(float)xp;
	    		yant=(float)yp;
	    	}
	    }

    	// Buttons are drawn between passes so both anaglyph views overlay them.
    	paintmm.setColor(Color.rgb(100,80,50));
    	mCanvas.drawCircle(40*escalax, mymax-16*escalax, 32*escalax, paintmm);
    	mCanvas.drawCircle(xmax-40*escalax, mymax-16*escalax, 32*escalax, paintmm);
    	paintmm.setColor(Color.rgb(150,150,50));
    	mCanvas.drawText("-",32*escalax,mymax,paintmm);
    	mCanvas.drawText("+",xmax-56*escalax,mymax,paintmm);

	    if (esanaglif==0) return;
	    if (esanaglif>0) es3d=2;
	    paint.setColor(Color.rgb(100,0,0));
	    // Mode 2 uses -45 for the second view; the next call resets it to 1 before the first view.
	    if (esanaglif==2) factdesp=-45;
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

	    //segunda vista para el anaglifo
	    primero=true;
	    for (i=0;i<nump;i++)
	    {
	    	x=ml[i].vertice[0].x;
	    	y=ml[i].vertice[0].y;
	    	z=ml[i].vertice[0].z;
	    	distancia=Math.sqrt((x+xv)*(x+xv)+(y+yv)*(y+yv)+(z+zv)*(z+zv));
	    	if (pro()>0)
	    	{
	    		desp=(float)((distancia-200.0)*10.0/distancia-factdesp);
	    		if (es3d==1) xp-=desp;
	    		else if (es3d==2) xp+=desp;
	    		if (primero)
	    		{
	    			mCanvas.drawLine((float)xp,(float)yp,(float)xp,(float)yp,paint);
	    			primero=false;
	    		}
	    		else
	    			mCanvas.drawLine(xant,yant,(float)xp,(float)yp,paint);
	    		xant=(float)xp;
	    		yant=(float)yp;
	    	}
	    }
	    paint.setXfermode(null);
	}
	
	/**
	 * Draws the 2D axes, tick labels and zoom buttons, then the plot for the active 2D flag.
	 */
	public void mdraw2d()
	{
		float px,ym1,lit;
	    float xp,yp,xp2,yp2;
	    
	    mCanvas.drawColor(Color.BLACK);
    	paint.setColor(Color.rgb(50,50,100));
    	
	    // The horizontal axis is fixed at mid-height; only the vertical axis moves with despzx.
	    mCanvas.drawLine(0 , mymax/2, xmax, mymax/2, paint);
    	mCanvas.drawLine((xmax/2 + despzx), 0, (xmax/2 + despzx), mymax, paint);
	    
	    	float grdiv=8*escalay,grdiv2=8*escalax;
	    	paint.setTextSize(16 * escalax);
	    	lit=50* escalax;
	    	float i;
	    	// Ticks run out to half the width plus the pan, so both sides of a shifted origin are
	    	// covered; each is drawn only if it lands inside the bitmap.
	    	for (i=lit;i < xmax / 2 + Math.abs(despzx);i+=lit)
	        {
	            // Label is pixel distance over zoom, truncated to two decimals: 50 px at zoom 2
	            // gives 25.0.
	            ym1=(int) ((i * 100 / zoom)) / (float) 100;
	            
	            if (xmax / 2 +despzx + i < xmax && xmax / 2 + despzx + i> 0)
	            {
		            mCanvas.drawLine((xmax / 2 + despzx + i), mymax/2-grdiv, (xmax / 2 + despzx + i), mymax / 2 + grdiv, paint);
		            // Rotates the canvas around the label point for vertical text; setMatrix(null)
		            // resets it before the next tick.
		            mCanvas.rotate(90, xmax / 2 + despzx + i, mymax / 2 + grdiv * 3);
		            mCanvas.drawText("" + ym1, xmax / 2 + despzx + i, mymax / 2 + grdiv * 3, paint);
		            mCanvas.setMatrix(null);
	            }
	            if (xmax / 2 + despzx - i < xmax && xmax / 2 + despzx -i> 0)
	            {
		            mCanvas.drawLine((xmax / 2 + despzx -i), mymax/2-grdiv, (xmax / 2 + despzx -i), mymax / 2 +grdiv, paint);
		            mCanvas.rotate(90, xmax / 2 + despzx -i, mymax / 2 + grdiv * 3);
		            mCanvas.drawText("-" + ym1, xmax / 2 + despzx -i, mymax / 2 + grdiv * 3, paint);
		            mCanvas.setMatrix(null);
	            }
	        }

	    	//marcas del eje y
	    	for (i=lit;i < mymax / 2;i+=lit)
	    	{
	    		// Vertical-axis ticks are drawn only while that axis is inside the bitmap.
	    		if (xmax / 2 + despzx > 0 && xmax / 2 + despzx < xmax)
	    		{
	    			ym1=(int) ((i * 100 / zoom)) / (float) 100;
	    			mCanvas.drawLine(xmax / 2 + despzx - grdiv2, mymax / 2 - i, xmax / 2 + despzx + grdiv2, mymax / 2 - i, paint);
	    			mCanvas.drawText("" + ym1, xmax / 2 + despzx + grdiv2, mymax / 2 - i, paint);
	    			mCanvas.drawLine(xmax / 2 + despzx - grdiv2, mymax / 2 + i, xmax / 2 + despzx + grdiv2, mymax / 2 + i, paint);
	    			mCanvas.drawText("-" + ym1, xmax / 2 + despzx + grdiv2, mymax / 2 + i, paint);
	    		}
	    	}

	    paint.setColor(Color.rgb(100,80,50));
    	mCanvas.drawCircle(40*escalax, mymax-16*escalax, 32*escalax, paint);
    	mCanvas.drawCircle(xmax-40*escalax, mymax-16*escalax, 32*escalax, paint);
    	paint.setTextSize(64 * escalax);
    	paint.setColor(Color.rgb(150,150,50));
    	mCanvas.drawText("-",32 * escalax,mymax,paint);
    	mCanvas.drawText("+",xmax-56 * escalax,mymax,paint);
    	paint.setTextSize(32 * escalax);
    	mCanvas.drawText("Zoom: "+zoom, xmax/2-64 * escalax,mymax,paint);
	    paint.setTextSize(16 * escalax);
	    // Plots y = f(x) from the c2 field, or two functions split by ';', evaluating once per
	    // pixel column.
	    if (AndrCalcx.esgraf)
	    {
	    	paint.setColor(Color.CYAN);
	        linearaices=0;
	        String sBuffer="";
	        String sBuffer2="";
	        String sBuffer0;
	        boolean valre=false;
	        //dos funciones separadas por ';'
	        if (AndrCalcx.c2.getText().toString().contains(";"))
	        {
	            // Splits at the first ';': the part before is the red curve, the rest the green
	            // one.
	            int coma3=AndrCalcx.c2.getText().toString().indexOf(";");
	            sBuffer=AndrCalcx.c2.getText().toString().substring(0,coma3);
	            sBuffer2=AndrCalcx.c2.getText().toString().substring(coma3+1);
	            valre=true;
	        }
	        else sBuffer=AndrCalcx.c2.getText().toString();

	        // Header for the list miraraices writes below it.
	        if (!valre && AndrCalcx.esraices) 
	        	mCanvas.drawText("Roots",xmax-200 * escalax, 80 * escalay,paint);
	    	else if (valre && AndrCalcx.esraices) 
	        		mCanvas.drawText("Cut points",xmax-200 * escalax,80 * escalay,paint);
	
	    	paint.setColor(Color.RED);
	    	
	        mp.nerror=0;
	        mp.pl= sBuffer;
	        mp.pl+= "       ";
	        xp2=10000;
	        yp2=-1;
	        for (px=0;px<xmax;px++)
	        {
	            mp.ipl=0;
	            // Column to world x: x = (px - xmax/2 - despzx)/zoom; at zoom 1 with no pan, 10 px
	            // right of centre is x = 10, and f = 10 plots 10 px above mid-height.
	            mp.xpar=(px-xmax/2-despzx)/zoom;
	            yp=-((float)mp.mpars(false))*zoom+mymax/2;
	            xp=px;
	            // 10000 marks that no previous point exists yet, so the first column draws a
	            // single point.
	            if (xp2==10000) {mCanvas.drawLine(xp , yp, xp, yp, paint);}
	            else {mCanvas.drawLine(xp2 , yp2, xp, yp, paint);
	                // Roots are searched only for a single function, on each segment just drawn.
	                if (!valre && AndrCalcx.esraices)
	                    miraraices(sBuffer, xp2, yp2, xp, yp, xmax/2);
	            }
	            xp2=xp;
	            yp2=yp;
	        }
	        
	        if (valre) 
	        {
		    	// paintor is a separate Paint, so the green curve doesn't change paint's colour.
		    	paintor.setColor(Color.GREEN);
	            mp.nerror=0;
	            mp.pl= sBuffer2;
	            mp.pl+= "       ";
	            xp2=10000;
	            yp2=-1;
	            for (px=0;px<xmax;px++)
	            {
	                mp.ipl=0;
	                mp.xpar=(px-xmax/2-despzx)/zoom;
	                yp=-((float)mp.mpars(false))*zoom+mymax/2;
	                xp=px;
	            	if (xp2==10000) {mCanvas.drawLine(xp , yp, xp, yp, paintor);}
		            else {mCanvas.drawLine(xp2 , yp2, xp, yp, paintor);
		            	}
	            	xp2=xp;
	            	yp2=yp;
	            	
	            }

	        	if (AndrCalcx.esraices)
		        {
		            //los puntos de corte son las raices de la diferencia
		            sBuffer0=sBuffer+"-("+sBuffer2+")";
		            mp.nerror=0;
		            mp.pl= sBuffer0;
		            mp.pl+= "       ";
		            // Cut points are found as roots of f-(g), evaluated over the same columns
		            // without drawing.
		            for (px=0;px<xmax;px++)
		            {
		                mp.ipl=0;
		                mp.xpar=(px-xmax/2-despzx)/zoom;
		                yp=-((float)mp.mpars(false))*zoom+mymax/2;
		                xp=px;
		                miraraices(sBuffer0, xp2, yp2, xp, yp, xmax/2);
		            	xp2=xp;
		            	yp2=yp;
		            }
	        	}
	        	
	        }
	        
	        paint.setColor(Color.RED);
	        paint.setTextSize(40 * escalax);
	    }
	    else
	    {
	    	if (AndrCalcx.esgrafpol)
	    	{
	    		// Polar plot: r(alfapar) from the c2 field over the angle range in mmesf[5], in
	    		// steps of 0.01 radians; 1000 marks no previous point.
	    		double r,alfac,xis,xfs,xpol,ypol,xpol2=1000,ypol2=-1;
		        
		    mp.nerror=0;
		    mp.ipl = 0;
		    mp.pl = AndrCalcx.mmesf[5]+"       ";
		    // Start and end angles come from the same string, read one after the other.
		    xis=mp.mpars(false);
		    xfs=mp.mpars(false);
		    for (alfac = xis;alfac <xfs;alfac+=0.01)
		    {
		        mp.pl = AndrCalcx.c2.getText().toString()+"       ";
		        mp.ipl = 0;
		        mp.alfapar = alfac;
		        r=mp.mpars(false);
		        // x = r·cos·zoom and y = -r·sin·zoom around the panned centre, so positive angles
		        // go counter-clockwise on screen.
		        xpol= despzx + (Math.cos(alfac)*r*zoom + xmax / 2);
		        ypol= mymax / 2 + (-r*Math.sin(alfac))*zoom;
		    	if (xpol2==1000) mCanvas.drawLine((float)xpol,(float)ypol, (float)xpol, (float)ypol, paint);
		    	else	    		mCanvas.drawLine((float)xpol2,(float)ypol2,(float)xpol,(float)ypol, paint);
		        xpol2=xpol; 
		        ypol2=ypol;
		    }		    
		    
	    	}
	    	else
	    	{
	    		if (AndrCalcx.esgrafd)
	    		{
	    			drawpoly();
	    		}
	    	}
	    }
	}
	
	/**
	 * Draws a closed polygon through x,y pairs stored in AndrCalcx.mathmem, at 100·zoom pixels per
	 * unit.
	 */
	public void drawpoly()
	{
	        int nvalues=AndrCalcx.nmathmem+1;
	        // Needs at least six values, i.e. three points; with six, the segments go 0→1→2 and
	        // the closing line joins point 2 back to point 0.
	        if (nvalues<6) return;
	        float fx,fy,fxa,fya,fxi,fyi;
	        int k;
	        // First point, kept for the closing segment; y is negated because screen y grows
	        // downward.
	        fxi=(float)AndrCalcx.mathmem[0]*100*zoom+xmax/2+despzx;
	        fyi=-(float)AndrCalcx.mathmem[1]*100*zoom+mymax/2;
	        fxa=fxi;
	        fya=fyi;
	        fx=0;
	        fy=0;
	        for (k=2;k<nvalues;k+=2)
	        {
	        	fx=(float)AndrCalcx.mathmem[k]*100*zoom+xmax/2+despzx;
	        	fy=-(float)AndrCalcx.mathmem[k+1]*100*zoom+mymax/2;
		        mCanvas.drawLine(fxa , fya, fx, fy, paint);
		        fxa=fx;
		        fya=fy;
	        }
	        //cierra el poligono
	        mCanvas.drawLine(fxi , fyi, fx, fy, paint);
	}
	
	
	/**
	 * Checks one drawn segment for a crossing of the x axis and lists each root found as text down
	 * the right side. The search scans pixel x positions with a step that shrinks tenfold around
	 * each sign change.
	 */
	public void miraraices(String pl,float x1,float y1,float x2,float y2,float lpx)
	{
		//comprueba raices principalmente en cambios de signo
	    boolean go,primero,refina;
	    float px,yp,litm;
	    float xpant=0,ypant=0,sgpant=0;

	    // The segment crosses or touches the axis when its ends lie on different sides of
	    // mid-height.
	    if (Math.signum(y1 - mymax / 2)!=Math.signum(y2 - mymax / 2))
	    {
	    	// Start point exactly on the axis is a root; an end point exactly on it is reported
	    	// when the next segment starts there.
	    	if (Math.signum(y1-mymax/2)==0) 
	    		{ 
	    			paint.setColor(Color.YELLOW);
	    			mCanvas.drawText(""+(x1-lpx-despzx)/zoom,2*lpx-200 * escalax,linearaices * 16 * escalax+100 * escalay,paint);
	    			linearaices++;
	    			paint.setColor(Color.RED);
	    			return ;
	    		} 
	    	else if ( Math.signum(y2-mymax/2)!=0)
	    	{
	    		paint.setColor(Color.YELLOW);
	    		// Starts scanning at 0.1 px steps from x1 to just past x2.
	    		litm=(float) .1;
	    		go=true;
	    		primero=true;
	    		while (go)
	    		{
	    			refina=false;
	    			for (px=x1;px <x2+litm;px+=litm)
	    			{
		                mp.pl= pl;
		                mp.pl+= "       ";
	    				mp.ipl=0;
	    	            mp.xpar=(px-lpx-despzx)/zoom;
	                    // -f has the same sign as the screen offset from mid-height, since zoom is
	                    // positive.
	                    yp=-((float)mp.mpars(false));
	                    if (!primero)
	                    {
	                    	// A value within 0.001 of zero is reported as a root and ends the
	                    	// search.
	                    	if (Math.abs(ypant)<0.001)
	                    	{
	        	    	    	mCanvas.drawText(""+(xpant-lpx-despzx)/zoom,2*lpx-200 * escalax,linearaices * 16 * escalax+100 * escalay,paint);
	            				linearaices++;
	            				break;
				        	}
	                    	else if (Math.abs(yp)<0.001)
	                    	{
	        	    	    	mCanvas.drawText(""+(px-lpx-despzx)/zoom,2*lpx-200 * escalax,linearaices * 16 * escalax+100 * escalay,paint);
	                			linearaices++;
	                			break;
	                		}
	                    	else if (sgpant!=Math.signum(yp))
	                    	{
	                    		// Once the step is below 0.0001 px, the crossing point itself is
	                    		// reported.
	                    		if (litm<0.0001)
	                    		{
		        	    	    	mCanvas.drawText(""+(px-lpx-despzx)/zoom,2*lpx-200 * escalax,linearaices * 16 * escalax+100 * escalay,paint);
		                    		linearaices++;
		                    		break;
	                    		}
	                    		//repite la busqueda con un paso menor
	                    		x1=px-litm;
	                    		// Narrows to the last step before the sign change and rescans it
	                    		// at a tenth of the step.
	                    		litm=litm/10;
	                    		x2=px;
		                    	primero=true;
		                    	refina=true;
	                    		break;
	                    	}
	                    }
	                    primero=false;
	                    sgpant=Math.signum(yp);
	                    ypant=yp;
	                    xpant=px;
	    			}
	    			// Rescans only after a refinement; a reported root or a scan with no sign
	    			// change ends the search.
	    			go=refina;
	    		}
	    		paint.setColor(Color.RED);
		    }
	    }
	}

}
