package ve.usb.util;

import javax.imageio.ImageIO;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

/**
 * <p>Esta clase permite definir una ventana para dibujar puntos y lineas con
 * sus pincipales m&eacute;todos.</p>
 *
 */
public class Screen extends JFrame {

  private javax.swing.JMenuItem closeMenuItem;
  private javax.swing.JMenuItem exitMenuItem;
  private javax.swing.JMenu fileMenu;
  private javax.swing.JMenuBar menuBar;
  private javax.swing.JPanel panel;
  private javax.swing.JMenuItem saveAsMenuItem;
  private javax.swing.JMenuItem saveMenuItem;
  private javax.swing.JScrollPane scroll;
  private JFileChooser jFileChooser;

    /**
   * La variable <code>maqPanel</code> es una instancia de la clase <code>
   * MaquinaPanel</code>, que representa el panel donde se realiza el dibujo y
   * sobre el cual se ejecutan lo metodos de la clase <code>Screen</code>.
   */
  private MaquinaPanel maqPanel;
	
  /*
	 * Las variables XMAX y YMAX representan las coordenadas espaciales maximas
	 * de la ventana.
	 */
	public final int XMAX;
	public final int YMAX;

	/**
	 * <p>
	 * Constructor de la clase <code>Screen</code>. El constructor recibe
	 * <code>nombre</code> como argumento, el cual hace referencia al titulo
	 * de la ventana. Finalmente genera una nueva instancia de <code>Screen</code>
	 * especificada por los argumentos.
	 * </p>
	 * @param nombre Titulo de la ventana
	 * @param ancho Ancho de la ventana
	 * @param alto Alto de la ventana
	 */
	public Screen(String nombre, int ancho, int alto) {
		// initComponents must run first, because it creates panel and scroll, which the cast and
		// the sizing below depend on.
		initComponents();

		// Seteo el titulo de la ventana con el puesto por el usuario, en el
		// constructor de la clase
		setTitle(nombre);

        // The cast always holds, because initComponents creates panel as a MaquinaPanel.
        maqPanel = (MaquinaPanel) panel;
		// Asigno dimensiones a la ventana
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension d = tk.getScreenSize();
		
		Insets i = getInsets();
		// TODO: Ajustar margenes (actualmente son magicos)
		this.setSize(ancho + i.left + i.right + scroll.getInsets().right + 5, alto + i.top + i.bottom + 22);
		// Two extra pixels make the panel width odd, so a centre column exists. With ancho 400 the
		// preferred width is 402.
		maqPanel.setPreferredSize(new Dimension(ancho+2, alto+2));
		maqPanel.revalidate();		
		// The window's top-left corner is placed at one quarter of the screen width and height.
		this.setLocation(d.width / 4, d.height / 4);
		this.setVisible(true);
		
		// These are read after setVisible, because a panel not yet laid out reports width 0, which
		// would give (0-1)/2 = 0. If the panel gets its preferred width of 402, XMAX is (402-1)/2
		// = 200, so x runs from -200 to 200 around the centre.
		XMAX = (maqPanel.getWidth()-1)/2;
		YMAX = (maqPanel.getHeight()-1)/2;
	}	
	
	/**
	 * <p>Inicializa los componentes de la clase.</p>
	 */
	private void initComponents() {
		scroll = new JScrollPane();
                          
        panel = new MaquinaPanel();            

        menuBar = new JMenuBar();

        fileMenu = new JMenu();
        saveMenuItem = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        closeMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        scroll.setMinimumSize(new Dimension(100, 100));
        scroll.setAutoscrolls(true);
        scroll.setViewportView(panel);

        getContentPane().add(scroll, BorderLayout.CENTER);

        // Each label is looked up in the bundle on every call. A missing key throws
        // MissingResourceException while the window is being built.
        fileMenu.setText(ResourceBundle.getBundle("ve/usb/gcl/Syntax").getString("screen.label.file"));
        saveMenuItem.setText(ResourceBundle.getBundle("ve/usb/gcl/Syntax").getString("screen.label.save"));
        // Save stays disabled until Save As has stored choosenFile, since Save writes to that path
        // without asking.
        saveMenuItem.setEnabled(false);
        saveMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setText(ResourceBundle.getBundle("ve/usb/gcl/Syntax").getString("screen.label.saveas"));     
        saveAsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveAsMenuItemActionPerformed(evt);
           }
        });

        fileMenu.add(saveAsMenuItem);

        closeMenuItem.setText(ResourceBundle.getBundle("ve/usb/gcl/Syntax").getString("screen.label.close"));
        closeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(closeMenuItem);

        exitMenuItem.setText(ResourceBundle.getBundle("ve/usb/gcl/Syntax").getString("screen.label.exit"));
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setJMenuBar(menuBar);
        // pack gives an initial size, which the constructor later replaces with setSize.
        pack();
	}

  private void closeMenuItemActionPerformed(ActionEvent evt) {
    // This only hides the window. The JVM keeps running, and the next drawing call shows the
    // window again.
    this.setVisible(false);
  }

  private void saveAsMenuItemActionPerformed(ActionEvent evt) {
     // The chooser is built once and reused, so it keeps the last folder between saves.
     if(jFileChooser==null){
        final String description = jpegDescription;
        jFileChooser = new JFileChooser();
        jFileChooser.setFileFilter(new FileFilter(){
            public String getDescription(){
                return description;
            }
            public boolean accept(File file){
                // Directories are accepted so the user can browse. The suffix test is case
                // sensitive, and it only filters the listing: a typed name without ".jpg" is
                // written as typed.
                return file.isDirectory() || 
                       file.getName().endsWith(".jpg");
            }
        });        
    }
    int returnVal = jFileChooser.showSaveDialog(this);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      File file = jFileChooser.getSelectedFile();
      // The absolute path is kept so that Save and getChoosenFile reuse it.
      choosenFile=file.getAbsoluteFile().getPath();
      saveMenuItem.setEnabled(true);
      createJpg(choosenFile);
    }
  }

  private void saveMenuItemActionPerformed(ActionEvent evt) {
    createJpg(choosenFile);
  }

  private void exitMenuItemActionPerformed(ActionEvent evt) {
    // This ends the whole JVM, and so does closing the window.
    System.exit(0);
  }

  private void exitForm(WindowEvent evt) {
    System.exit(0);
  }

	/*
	 * Funcion createJpg(String fileName).
	 *  
	 * Crea una imagen del lienzo en forma de archivo jpg.
	 * 
	 */
  public void createJpg(String fileName) {
    try{
      // The image takes the preferred size (ancho+2 by alto+2), not the current window size.
      Dimension dim = maqPanel.getPreferredSize();
      BufferedImage outImage = new BufferedImage((int) dim.getWidth(), (int) dim
                                                 .getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = outImage.createGraphics();              
      // This paints the figures into the offscreen image, using the same centre translation as on
      // screen.
      maqPanel.paintComponent(g2d);
      g2d.dispose();
      try (OutputStream os = new FileOutputStream(fileName)) {
        ImageIO.write(outImage, "jpg", os);
      }
    }catch(Exception e){
      // Failures are only printed to standard error. The caller gets no exception or result to
      // check.
      e.printStackTrace(System.err);
    }
  }
  
  private String jpegDescription = "*.jpg";
  private String choosenFile;

	/**
	 * <p>
	 * Comando que permite dibujar una linea en la ventana desde el punto que tiene
	 * coordenadas <code>(x1, y1)</code> hasta el punto de coordenadas <code>
	 * (x2, y2)</code>.
	 * </p>
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void dibujarLinea(int x1, int y1, int x2, int y2) {
        // y is negated so that callers use y growing upward, while Swing's y grows downward. For
        // example, (0, 10) is drawn 10 pixels above the centre.
        y1 = -y1;
        y2 = -y2;
		maqPanel.dibujarLinea(x1, y1, x2, y2);
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}
	
    public void dibujarLineaColoreada(int x1, int y1, int x2, int y2, Color color) {
        y1 = -y1;
        y2 = -y2;
        maqPanel.dibujarLineaColoreada(x1,y1,x2,y2,color);
        if(!this.isVisible()) {
            this.setVisible(true);
        }
    }
	
	public void dibujarTexto(String texto, int x, int y) {
        y = -y;
		maqPanel.dibujarTexto(texto, x, y);
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}

    public boolean hayTextos(int x, int y) {
        // y is negated here just as when drawing, so a text drawn at (x, y) is found at (x, y).
        return maqPanel.tieneTextos(x,-y);
    }
    
	/**
     * <p>Comando que permite dibujar un c&iacute;rculo de radio <code>radio</code> con centro
     * en las coordenadas espaciales <code>(x1, y1)</code> mientras que <code>
     * radio</code> hace referencia al radio del c&iacute;rculo. El radio y el centro deben
     * estar definidos en enteros. Este comando no rellena el contenido dentro del
     * c&iacute;rculo.</p>
     * @param x1 coordenada espacial de centro x
     * @param y1 coordenada espacial de centro y
     * @param radio radio del c&iacute;rculo
     */
	public void dibujarCirculo(int x1, int y1, int radio) {
    // The assert only runs with -ea. Otherwise a negative radius reaches the panel unchanged.
    assert radio>=0 : "Error en \"dibujarCirculo\" -> El radio "+radio+" es negativo";

        y1 = -y1;
		maqPanel.dibujarCirculo(x1,y1,radio);
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}
	
	/**
     * <p>Dice si existe un c&iacute;rculo con centro
     * en las coordenadas espaciales <code>(x1, y1)</code> mientras que <code>
     * radio</code> hace referencia al radio del c&iacute;rculo en la m&aacute;quina.
     * Adem&aacute;s si est&aacute; relleno con <code>relleno</code>
     * @param x1 coordenada espacial de centro x
     * @param y1 coordenada espacial de centro y
     * @param radio radio del c&iacute;rculo
     * @param relleno Color del relleno del c&iacute;rculo
     * @return true/false
     */
    public boolean hayCirculoRelleno(int x1, int y1, int radio, Color relleno){
      // y is passed without negating because MaquinaPanel.hayCirculoRelleno compares against -y1
      // itself.
      return maqPanel.hayCirculoRelleno(x1,y1,radio,relleno);
    }

    /**
     * <p>Comando que permite dibujar un c&iacute;rculo relleno de radio <code>radio</code> con centro
     * en las coordenadas espaciales <code>(x1, y1)</code> mientras que <code>
     * radio</code> hace referencia al radio del c&iacute;rculo. El radio y el centro deben
     * estar definidos en enteros. Este comando rellena el contenido dentro del
     * c&iacute;rculo.</p>
     * @param x1 coordenada espacial de centro x
     * @param y1 coordenada espacial de centro y
     * @param radio radio del c&iacute;rculo
     */
	public void dibujarCirculoRelleno(int x1, int y1, int radio, Color relleno) {
    assert radio>=0 : "Error en \"dibujarCirculo\" -> El radio "+radio+" es negativo";

        y1 = -y1;
		maqPanel.dibujarCirculoRelleno(x1,y1,radio,relleno);
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}

	/**
     * Comando que permite establecer si la pantalla de la m&aacute;quina
     * es vac&aacute;. &Eacute;ste comando regresa <code>true</code>
     * si la m&aacute;quina est&aacute; vac&aacute; y regresa <code>false</code>
     * si tiene algo.
     */
	public boolean estaVacia() {
		return maqPanel.estaVacia();
	}

    /**
     * Comando que permite inicializar la m&aacute;quina
     * por segunda vez sin necesidad de redibujar la pantalla de
     * la m&aacute;quina.
     */
	public void Borrar() {
		// The screen is emptied, and the window is shown again if it was hidden.
		maqPanel.limpiarMaquina();
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}
  /**
   * <p>Comando que permite saber si existe alguna linea dentro del rectangulo
   * definido por las coordenadas espaciales <code>(xi, yi)</code> y
   * <code>(xf, yf)</code>. Existir una l&iacute;nea significa tener sus
   * extremos dentro del rectangulo dado.</p>
   * @param xi coordenada espacial x inicial
   * @param yi coordenada espacial y inicial
   * @param xf coordenada espacial x final
   * @param yf coordenada espacial y final
   * @return true si lo hay/false de lo contrario
   */
  public boolean tieneLineas(int xi, int yi, int xf, int yf) {
    // The corners are swapped so either diagonal order is accepted. borrarLineas demands the order
    // through asserts instead.
    if (xi > xf) {
      int tmp = xi;
      xi = xf;
      xf = tmp;
    }
    if (yi > yf) {
      int tmp = yi;
      yi = yf;
      yf = tmp;
    }
    // After negation, yi holds the larger screen value, which is why the panel tests yf <= y <=
    // yi. For example, yi=-5 and yf=10 become 5 and -10.
    return maqPanel.tieneLineas(xi, -yi, xf, -yf);
  }

    /**
   * <p>Comando que permite borrar todas las lineas que estan dentro
   * del rectangulo definido por las coordenadas espaciales <code>
   * (xi, yi)</code> y <code>(xf, yf)</code>. Borrar una l&iacute;nea
   * significa remover sus extremos dentro del rectangulo dado.</p>
   * @param xi coordenada espacial x inicial
   * @param yi coordenada espacial y inicial
   * @param xf coordenada espacial x final
   * @param yf coordenada espacial y final
   */
	public void borrarLineas(int xi, int yi, int xf, int yf) {
    // Without -ea a reversed x interval matches nothing, because xi <= x <= xf cannot hold, so
    // nothing is removed.
    assert xi<=xf : "Error en \"borrarLineas\" -> El intervalo horizontal ["+xi+", "+xf+"] "+
    "no esta definido. La coordenada inicial debe ser menor "+
    "o igual que la coordenada final";

    assert yi<=yf : "Error en \"borrarLineas\" -> El intervalo vertical ["+yi+", "+yf+"] "+
    "no esta definido. La coordenada inicial debe ser menor "+
    "o igual que la coordenada final";

		maqPanel.eliminarLineas(xi, -yi, xf, -yf);
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}

  /**
   * <p>Comando que permite saber si existe algun circulo dentro del rectangulo
   * definido por las coordenadas espaciales <code>(xi, yi)</code> y
   * <code>(xf, yf)</code>. Existir un circulo significa tener su
   * extremo dentro del rectangulo dado.</p>
   * @param xi coordenada espacial x inicial
   * @param yi coordenada espacial y inicial
   * @param xf coordenada espacial x final
   * @param yf coordenada espacial y final
   * @return true si lo hay/false de lo contrario
   */
  public boolean tieneCirculos(int xi, int yi, int xf, int yf) {
    if (xi > xf) {
      int tmp = xi;
      xi = xf;
      xf = tmp;
    }
    if (yi > yf) {
      int tmp = yi;
      yi = yf;
      yf = tmp;
    }
    return maqPanel.tieneCirculos(xi, -yi, xf, -yf);
  }

    /**
   * <p>Comando que permite borrar todas los circulos que estan dentro
   * del rectangulo definido por las coordenadas espaciales <code>
   * (xi, yi)</code> y <code>(xf, yf)</code>. Borrar un c&iacute;rculo
   * significa remover el c&iacute;rculo completo contenido en el rectangulo dado.</p>
   * @param xi coordenada espacial x inicial
   * @param yi coordenada espacial y inicial
   * @param xf coordenada espacial x final
   * @param yf coordenada espacial y final
   */
  public void borrarCirculos(int xi, int yi, int xf, int yf) {
    // Without -ea a reversed x interval removes nothing, since with a non-negative radius x-r >=
    // xi and x+r <= xf cannot both hold.
    assert xi<=xf : "Error en \"borrarCirculos\" -> El intervalo horizontal ["+xi+", "+xf+"] "+
    "no esta definido. La coordenada inicial debe ser menor "+
    "o igual que la coordenada final";

    assert yi<=yf : "Error en \"borrarCirculos\" -> El intervalo vertical ["+yi+", "+yf+"] "+
    "no esta definido. La coordenada inicial debe ser menor "+
    "o igual que la coordenada final";
    maqPanel.eliminarCirculos(xi, -yi, xf, -yf);
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}

  /**
   * Comando que permite borrar los textos definidos en la coordenada espacial
   * en <code>(x,y)</code>.
   * 
   * @param x coordenada espacial x
   * @param y coordenada espacial y
   */
	public void borrarTextos(int x, int y) {
        y = -y;
		maqPanel.eliminarTextos(x,y);
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}

    public String getJpegDescription(){
        return jpegDescription;
    }
    
    public String getChoosenFile(){
        return choosenFile;
    }
    
	/**
	 * Coordinates are stored in screen form, with y already negated. The colour defaults to black.
	 */
	static class Linea implements Drawable {
		private int X1;
		private int X2;
		private int Y1;
		private int Y2;
		private Color color;

		Linea(int x1, int y1, int x2, int y2) {
      this(x1,y1,x2,y2,Color.BLACK);
		}

		Linea(int x1, int y1, int x2, int y2, Color color) {
			X1 = x1;
			Y1 = y1;
			X2 = x2;
			Y2 = y2;
      this.color=color;
		}

		int getX1() {
			return X1;
		}

		int getX2() {
			return X2;
		}

		int getY1() {
			return Y1;
		}

		int getY2() {
			return Y2;
		}
		
	  public void draw(Graphics g) {
      g.setColor(color);
	    g.drawLine(X1, Y1, X2, Y2);
	  }

      public Color getColor() {
          return color;
      }

	}

    public static class Texto implements Drawable{
    private int x;
    private String texto;
    private int y;

    public Texto(String texto, int x, int y) {
      this.texto = texto;
      this.x = x;
      this.y = y;

    }

    public int getX(){
      return x;
    }

    public void setX(int x){
      this.x = x;
    }


    public String getTexto(){
      return texto;
    }

    public void setTexto(String texto){
      this.texto = texto;
    }


    public int getY(){
      return y;
    }

    public void setY(int y){
      this.y = y;
    }


    public void draw(Graphics g) {
      // No colour is set here, so the text uses whatever colour the previous figure left on g.
      g.drawString(texto,x,y);
    }
  }

    /**
     * A null fill means the circle is drawn as a black outline. Otherwise it is a solid disc in
     * the fill colour.
     */
    static class Circulo implements Drawable {
        private int X1;
        private int Y1;
        private int Radio;
        private Color Relleno;

        Circulo(int x1, int y1, int radio, Color relleno) {
            X1 = x1;
            Y1 = y1;
            Radio = radio;
            Relleno = relleno;
        }

        Circulo(int x1, int y1, int radio) {
            this(x1, y1, radio, null);
        }

        int getX1() {
            return X1;
        }
        int getY1() {
            return Y1;
        }
        int getRadio() {
            return Radio;
        }
        Color getRelleno() {
            return Relleno;
        }

        public void draw(Graphics g) {
            if (Relleno!=null){
            g.setColor(Relleno);
            // The bounding box starts at the centre minus the radius. For centre (10, 20) and
            // radius 5, the box is at (5, 15) with size 10x10.
            g.fillOval(X1-Radio,Y1-Radio,2*Radio,2*Radio);
          }
          else{
            g.setColor(Color.black);
            g.drawArc(X1-Radio, Y1-Radio, 2*Radio, 2*Radio, 0, 360);
          }
        }
    }
	
	interface Drawable {		
		public void draw(Graphics g);		
	}
	
	/**
	 * Figures are kept in a fixed array in insertion order. Only indices below nFiguritas are
	 * live.
	 */
	static class MaquinaPanel extends JPanel {
		private static final int MAXLINEAS = 10000;

		/* El atributo <code>figuritas</code> es un arreglo de elementos <code>
		 * Drawable</code> que contiene las figuras dibujadas en el panel,
		 * ademas, existe un atributo <code>nFiguritas</code> el cual hace 
		 * referencia a la cantidad de figuritas que se han dibujado en el panel. 
		 */
		private Drawable[] figuritas;
		private int nFiguritas;
	
		MaquinaPanel() {
			figuritas = new Drawable[MAXLINEAS];
			nFiguritas = 0;
		}

		@Override
		protected void paintComponent(Graphics g) {
			// super clears the background first, so removed figures disappear on the next paint.
			super.paintComponent(g);
			
      // The current size is used, not the preferred one. With a width of 402 the origin is at x
      // 201.
      Dimension d = getSize();

      // El origen de coordenadas queda en el centro del panel
      g.translate(d.width / 2, d.height / 2);

      // Figures are drawn in insertion order, so later figures cover earlier ones.
      for (int i = 0; i < nFiguritas; i++) {
        figuritas[i].draw(g);
      }
		}
	
		void dibujarLinea(int x1, int y1, int x2, int y2) {
    // The limit is checked only with -ea. Without it, the 10001st figure throws
    // ArrayIndexOutOfBoundsException on the next line.
    assert nFiguritas<MAXLINEAS : "No se pueden dibujar m\u00e1s de "+MAXLINEAS+" elementos en la gr\u00e1fica";
    figuritas[nFiguritas] = new Linea(x1, y1, x2, y2);
    nFiguritas++;
      repaint();
		}

    void dibujarLineaColoreada(int x1, int y1, int x2, int y2, Color color) {
    assert nFiguritas<MAXLINEAS : "No se pueden dibujar m\u00e1s de "+MAXLINEAS+" elementos en la gr\u00e1fica";
    figuritas[nFiguritas] = new Linea(x1, y1, x2, y2, color);
    nFiguritas++;
      repaint();
    }

    void dibujarTexto(String texto, int x1, int y1) {
    assert nFiguritas<MAXLINEAS : "No se pueden dibujar m\u00e1s de "+MAXLINEAS+" elementos en la gr\u00e1fica";
    figuritas[nFiguritas] = new Texto(texto, x1, y1);
    nFiguritas++;
      repaint();
		}

		void dibujarCirculo(int x1, int y1, int radio) {
      assert nFiguritas<MAXLINEAS : "No se pueden dibujar m\u00e1s de "+MAXLINEAS+" elementos en la gr\u00e1fica";
      figuritas[nFiguritas] = new Circulo(x1, y1, radio);
      nFiguritas++;
      repaint();
    }

    void dibujarCirculoRelleno(int x1, int y1, int radio, Color relleno) {
      assert nFiguritas<MAXLINEAS : "No se pueden dibujar m\u00e1s de "+MAXLINEAS+" elementos en la gr\u00e1fica";
      figuritas[nFiguritas] = new Circulo(x1, y1, radio, relleno);
      nFiguritas++;
      repaint();
    }

    boolean hayCirculoRelleno(int x1, int y1, int radio, Color relleno){
      for (int i=0;i<nFiguritas;i++){
        if (figuritas[i] instanceof Circulo) {
          Circulo c=(Circulo) figuritas[i];
          // y1 arrives unnegated, so it is negated here. Outline circles (null fill) never match,
          // and the colour must be equal, not just similar.
          if (x1 == c.getX1() &&  -y1==c.getY1() && radio==c.getRadio()
              && c.getRelleno() != null && c.getRelleno().equals(relleno)){
            return true;
          }
        }
      }
      return false;
    } 

  /**
   * <p>
   * Comando que permite borrar todas las figuras dibujadas en la pantalla
   * hasta el momento.
   * </p>
   */
  void limpiarMaquina () {
    // References are cleared up to the old count before it resets to 0.
    borrar(figuritas, nFiguritas);
    nFiguritas = 0;
    repaint();
  }

  boolean estaVacia () {
    return nFiguritas==0;
  }

  
	
	/**
	 * <p>
	 * Funci&oacute;n que permite eliminar todas las lineas que se hayan
	 * dibujado hasta el momento con ambos extremos dentro del rectangulo
	 * definido por <code>(xi, yi)</code> y <code>(xf, yf)</code>.
	 * </p>
	 * @param xi
	 * @param yi
	 * @param xf
	 * @param yf
	 */
	void eliminarLineas(int xi, int yi, int xf, int yf) {		
		for (int i = 0; i < nFiguritas; i++) {
      if (figuritas[i] instanceof Linea){
  			Linea l = (Linea) figuritas[i];
  			int x1 = l.getX1();
  			int y1 = l.getY1();
  			int x2 = l.getX2();
  			int y2 = l.getY2();
    			
  			// Both endpoints must lie inside the rectangle. The y bounds are reversed because yi
  			// is the larger screen value.
  			if (xi<=x1 && x1<=xf && xi<=x2 && x2<=xf && 
            yf<=y1 && y1<=yi && yf<=y2 && y2<=yi) {
  				// quitar receives the old count, then nFiguritas drops by one. Then i-- rechecks
  				// the slot that now holds the next figure. Removing index 2 of 5 moves 3 and 4
  				// down to 2 and 3, leaving a count of 4.
  				quitar(figuritas, i, nFiguritas--);
  				i--;
  			}
      }
		}
    repaint();
	}

  boolean tieneLineas (int xi, int yi, int xf, int yf) {
    for (int i=0 ; i<nFiguritas ; i++){
      if (figuritas[i] instanceof Linea) {
				Linea l = (Linea) figuritas[i];
				int x1 = l.getX1();
				int y1 = l.getY1();
				int x2 = l.getX2();
				int y2 = l.getY2();

        if (xi<=x1 && x1<=xf && xi<=x2 && x2<=xf && 
            yf<=y1 && y1<=yi && yf<=y2 && y2<=yi) {
					return true;
				}
			}	
		}
    return false;
	}

    boolean tieneTextos(int x, int y) {
      for (int i=0;i<nFiguritas;i++){
        if (figuritas[i] instanceof Texto) {
          Texto t =(Texto) figuritas[i];
          // Only an exact position match counts.
          if (x==t.getX()&&y==t.getY()) return true;
        }
      }
      return false;
   }
  /**
   * <p>
   * Comando que permite borrar todos los textos en la pantalla hasta el momento,
	 * a partir de sus coordenadas espec&iacute;ficas <code>(x, y)</code>.
	 * </p>
   * @param x
   * @param y
   */
  void eliminarTextos(int x, int y) {
      for (int i=0;i<nFiguritas;i++){
        if (figuritas[i] instanceof Texto) {
          Texto t =(Texto) figuritas[i];
          if (x==t.getX()&&y==t.getY()){
            // The count is passed before it is decremented, and i-- rechecks the shifted slot, as
            // in eliminarLineas.
            quitar(figuritas, i, nFiguritas--);
            i--;
          }
        }
      }
    repaint();
  }

    boolean tieneCirculos(int xi, int yi, int xf, int yf) {
	  for (int i = 0; i < nFiguritas; i++) {
        if (figuritas[i] instanceof Circulo) {
          Circulo c = (Circulo) figuritas[i];
          int x = c.getX1();
          int y = c.getY1();
          int r = c.getRadio();
          // The whole circle must fit: x-r..x+r within [xi, xf] and y-r..y+r within [yf, yi].
          if (x-r >= xi && x+r <= xf && y+r <= yi && y-r >= yf) {
            return true;
          }
        }
	  }
        return false;
    }

    void eliminarCirculos(int xi, int yi, int xf, int yf) {
	  for (int i = 0; i < nFiguritas; i++) {
        if (figuritas[i] instanceof Circulo) {
          Circulo c = (Circulo) figuritas[i];
          int x = c.getX1();
          int y = c.getY1();
          int r = c.getRadio();
          if (x-r >= xi && x+r <= xf && y+r <= yi && y-r >= yf) {
            // The removal keeps the same shifting rule as in eliminarLineas.
            quitar(figuritas, i, nFiguritas--);
            i--;
          }
        }
	  }
    repaint();
    }

	/**
	 * Entries n+1 to max-1 shift one place left. Slot max-1 keeps its old reference but lies at or
	 * beyond the new count.
	 */
	void quitar(Drawable[] o, int n, int max) {
		for (int i = n + 1; i < max; i++) {
			o[i - 1] = o[i];
		}
	}

	/**
	 * Only the first max slots are cleared.
	 */
	void borrar(Drawable[] o, int max) {
		for (int i = 0; i < max; i++) {
        		o[i] = null;
        	}
      	}
	} // END MaquinaPanel
	

} // END Screen
