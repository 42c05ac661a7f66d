/*
 * Counts ticks up to an alarm threshold, which defaults to 3, and reports expiry once the
 * threshold is reached.
 */
package utils;

public class Counter
{
    int alarm;
    int count;

    public void tick ()
    {
	// Saturates at alarm; only set can push count above it.
	if (count < alarm)
	{ ++count; }
    }

    public boolean expired ()
    {
	return count >= alarm;
    }

    public void reset ()
    { count = 0; }

    public void set (int n)
    { count = n; }

    public int get ()
    { return count; }

    public void setAlarm (int t)
    { alarm = t; }

    public int getAlarm ()
    { return alarm; }

    public String toString ()
    { return count+"/"+alarm; }

    private void initFields ()
    { count = 0; }

    public Counter ()
    { initFields(); alarm = 3; }

    public Counter (int t)
    { initFields(); alarm = t; }
}
