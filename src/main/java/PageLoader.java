/*
 * Runs a page load on its own thread. It first shows a form with an indefinite gauge, then fetches
 * the page bytes. It waits for any Loader.pending thread to finish, then parses the bytes into the
 * browser. If the load fails, it shows a text document with the error instead. Last, it makes the
 * browser the current screen again.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

public final class PageLoader implements Runnable
{
    private Browser browser;
    private String url;
    private String baseUrl;

	public PageLoader( Browser b, String url, String baseUrl ){
		this.browser = b;
        this.url = url;
        this.baseUrl = baseUrl;
	}
	public final void run(){
		final MIDlet midlet = browser.getMidlet();
		final Form  fm = new Form("Loading Page");
		final Gauge g = new Gauge("Loading",false,Gauge.INDEFINITE,Gauge.CONTINUOUS_RUNNING);
		g.setLayout(Gauge.LAYOUT_CENTER);
		fm.append(g);
		Display.getDisplay(midlet).setCurrent(fm);
		// Yielding gives the UI a chance to show the loading form before the fetch blocks.
		Thread.yield();
		
		try{
			// read page
			final byte[] buffer = Document.fetch(g, url, baseUrl);

            g.setLabel("Waiting");
			g.setMaxValue(Gauge.INDEFINITE);
			g.setValue(Gauge.CONTINUOUS_RUNNING);

			// The static field is read once into a local, so the null check and the join use the
			// same thread.
			final Thread p = Loader.pending;
			if( null != p )
				p.join();
			
			g.setLabel("Parsing");
			
			// parse page
			browser.load( url, new ByteArrayInputStream(buffer) );
		}catch(SecurityException x){
			// This catch must come before the general Exception catch, because SecurityException
			// is a subclass of it.
			final String msg = "This application requires network access.  Please restart and allow access.";
			
			Document doc = Document.fromText(msg);
            browser.show(doc);
			browser.refresh();
			
		}catch( Exception x ){
			Document doc = Document.fromText(
				"Browser error: "+x.getClass().getName()+" - "+ x.getMessage()
			);
            browser.show(doc);
			x.printStackTrace();
		}
		Display.getDisplay(midlet).setCurrent(browser);
	}
}
