/*
 * Counts rounds up to g_persist and then stays there; expired holds once the count reaches that
 * limit.
 */
package modules.region;

/**
 * simple timer class
 */
class Timer {
    static final double g_persist = 20.;

    int count;

    public void increment() {
	// The cap keeps the count from climbing further, though set can still place it above.
	if (count < g_persist) count++;
    }

    public boolean expired() {
	return count >= g_persist;
    }

    public void reset() {
	count = 0;
    }

    public void set(int n) {
	count = n;
    }

    public int get() {
	return count;
    }

    public String toString() {
	return new StringBuffer().append(count).toString();
    }

    private final void initFields() {
	count = 0;
    }

    Timer() {
	initFields();
    }
}
