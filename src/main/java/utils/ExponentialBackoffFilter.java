/*
 * Smooths a stream of samples exponentially: each update moves the stored estimate a fraction
 * alpha of the way toward the new sample, and value reads it back unchanged. main is a
 * demonstration that prints a trace of samples and then feeds the output back in.
 */
package utils;

public class ExponentialBackoffFilter implements DTEstimator, Cloneable
{

    private double bar_v, alpha;

    public void update (double v)
    {
	// Example: bar_v 230, alpha 0.1 and sample 228 give 230 + (228-230)*0.1 = 229.8; alpha 1
	// copies the sample, and alpha 0 freezes the estimate.
	bar_v += (v-bar_v)*alpha;
    }
    
    public Object clone()
    {
	try {
	    // Copies both double fields, so the clone then filters independently of the original.
	    return super.clone();
        } catch (Exception e) {
            return null;
        }

    }

    public String toString ()
    { return ""+bar_v; }

    public double value ()
    { return bar_v; }

    public static void main (String[] argv)
    {
	// Starting at the first sample, 230, leaves the first update unchanged.
	ExponentialBackoffFilter ebf = new ExponentialBackoffFilter(230, 0.1);
	System.out.println("Initial value: "+ebf.value());
	double v;
	v = 230;
	ebf.update(v);
	System.out.println(v+" "+ebf.value());
	v = 228;
	ebf.update(v);
	    System.out.println(v+" "+ebf.value());
	v = 228;
	ebf.update(v);
	    System.out.println(v+" "+ebf.value());
	v = 226;
	ebf.update(v);
	    System.out.println(v+" "+ebf.value());
	v = 223;
	ebf.update(v);
	    System.out.println(v+" "+ebf.value());
	v = 227;
	ebf.update(v);
	    System.out.println(v+" "+ebf.value());
	v = 228;
	ebf.update(v);
	    System.out.println(v+" "+ebf.value());
	v = 223;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 222;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 222;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 221;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 220;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 220;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 220;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 218;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 220;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 224;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 226;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 228;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    v = 230;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    
    v = 240;
	ebf.update(v);
    System.out.println(v+" "+ebf.value());
    
    // Feeding back its own value gives a difference of zero, so every "FB" line repeats the last
    // estimate.
    ebf.update(ebf.value());
    System.out.println("FB: "+ebf.value());
    ebf.update(ebf.value());
    System.out.println("FB: "+ebf.value());
    ebf.update(ebf.value());
    System.out.println("FB: "+ebf.value());
    ebf.update(ebf.value());
    System.out.println("FB: "+ebf.value());
    ebf.update(ebf.value());
    System.out.println("FB: "+ebf.value());
    }

    public ExponentialBackoffFilter (double v, double alpha)
    {
	this.bar_v = v;
	this.alpha = alpha;
    }
}
