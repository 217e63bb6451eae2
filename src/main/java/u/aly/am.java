/*
 * Keeps one instance per process, created lazily by a synchronized factory that also applies the
 * configuration from f.a(context).b() through a(f.a_2). a() compares the time since f_3.o() with
 * two thresholds. When it returns true, it stores a value in i and the elapsed time in j, which
 * b() and c() then return.
 */
package u.aly;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;

public class am implements w
{
  private static am l = null;
  private final long a = 1296000000L;
  private final long b_3 = 129600000L;
  private final int c_3 = 1800000;
  private final int d = 10000;
  private long g = 1296000000L;
  private int h_2 = 10000;
  private long i = 0L;
  private long j = 0L;
  private Context k;
  private com.umeng.analytics.h e;
  private aa f_3;

  private am(Context context, aa tracker)
  {
    this.k = context;
    this.e = com.umeng.analytics.h.a(context);
    this.f_3 = tracker;
  }

  public static synchronized am a(Context context, aa tracker)
  {
    if (l == null)
    {
      l = new am(context, tracker);
      // The configuration is applied only on first creation; later calls ignore their context and
      // tracker arguments.
      l.a(f.a(context).b());
    }
    return l;
  }

  // Decides from the time since the last report whether a report is due
  public boolean a()
  {
    boolean result = false;
    if ((!this.e.g()) && (!this.f_3.f()))
    {
      long elapsed = System.currentTimeMillis() - this.f_3.o();
      // Past the configurable g, i is computed from h_2 and a key; between the fixed lower
      // threshold and g, i is 0.
      if (elapsed > this.g)
      {
        String sessionKey = c.a(this.k);
        this.i = com.umeng.analytics.b.a(this.h_2, sessionKey);
        this.j = elapsed;
        result = true;
      } else if (elapsed > 129600000L)
      {
        this.i = 0L;
        this.j = elapsed;
        result = true;
      }
    }
    return result;
  }

  public long b()
  {
    return this.i;
  }

  public long c()
  {
    return this.j;
  }

  @Override
  public void a(f.a_2 config)
  {
    this.g = config.a(1296000000L);
    int latency = config.b(0);
    // Zero falls back to AnalyticsConfig.sLatentWindow if it lies in (0, 1800000], else 10000;
    // e.g. 5000 is kept, 0 or 2000000 give 10000.
    if (latency == 0)
    {
      if ((AnalyticsConfig.sLatentWindow > 0) && (AnalyticsConfig.sLatentWindow <= 1800000))
        this.h_2 = AnalyticsConfig.sLatentWindow;
      else
        this.h_2 = 10000;
    }
    else
      this.h_2 = latency;
  }

}
