package scripting;

import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import simulator.PortedProcessor;
import simulator.Processor;
import simulator.ProcessorFactory;
import simulator.ProcessorModule;
import simulator.Simulator;

/**
 * <pre>
 * Abstract:
 *   This class provides a Processor construction factory for PettingZoo Simulator programs.
 *   Each Processor it makes is a PortedProcessor holding one new instance of every listed
 *   ProcessorModule class.
 *
 * PUBLIC METHODS:
 *   Name                Arguments       Returns               Description
 * Constructor(2):      File f                                  load module class names from file
 *                      String s                                load module class names from string
 * MakeProcessor():	return a new instance of the desired Processor.
 *
 * PRIVATE METHODS:
 *   Name                Arguments       Returns               Description
 * init(2):             File f                                  parse a file, add one module per token
 *                      String s                                parse a string, add one module per token
 * initFields(0):                                               allocate the module list
 * </pre>
 */


public class ScriptProcFactory implements ProcessorFactory {
    /**
     * Module classes, kept in the order their names were read. Each MakeProcessor call creates a
     * fresh instance of every one.
     */
    Vector modules;

    /**
     * x and y are ignored. Any failure while creating a module is printed and yields null, so
     * callers must handle a null Processor.
     */
    public Processor MakeProcessor (Simulator s, double x, double y) {
	try {
	    PortedProcessor pp = new PortedProcessor (s);
	    Iterator i = modules.iterator();
	    while (i.hasNext()) {
		ProcessorModule pm = (ProcessorModule) (((Class) i.next()).newInstance());
		pp.addModule (pm);
	    }
	    return pp;
	} catch (Exception e) {
	    System.out.println ("Big failure! " + e);
	    return null;
	}
    }

    void init (File f) {
	try (FileReader fr = new FileReader (f)) {
	    StreamTokenizer tok = new StreamTokenizer (fr);
	    tok.slashSlashComments (true);
	    tok.slashStarComments (true);
	    while (tok.nextToken() != tok.TT_EOF) {
		// The first name that fails to load stops the read. Classes added before it stay in the
		// list.
		modules.add (Class.forName (tok.sval));
	    }
	} catch (Exception e) {
	    System.out.println ("Big failure!" + e);
	}
    }    

    void init (String s) {
	try {
	    // Names are separated by whitespace only. There is no comment syntax here.
	    StringTokenizer tok = new StringTokenizer (s);
	    while (tok.hasMoreTokens()) {
		modules.add (Class.forName (tok.nextToken()));
	    }
	} catch (Exception e) {
	    System.out.println ("Big failure!" + e);
	}
    }    

    private final void initFields() {
	modules = new Vector();
    }
        
    public ScriptProcFactory (File f) {
	// Must run before init, which appends to the list.
	initFields();
	init (f);
    }

    public ScriptProcFactory (String s) {
	initFields();
	init (s);
    }
}
