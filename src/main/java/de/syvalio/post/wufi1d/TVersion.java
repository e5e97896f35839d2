/*
 * Packs a four-part version into one long, 16 bits per part with major highest, and unpacks it.
 */
package de.syvalio.post.wufi1d;

class TVersion {
  long qw;
  short major;
  short minor;
  short release;
  short build;
  private TVersion() {
    this(0L);
  }

  public TVersion(long version)
  {
    qw = version;
    major = (short)(qw >> 48);
    minor = (short)(qw >> 32);
    release = (short)(qw >> 16);
    build = (short)(qw);
  }
  public TVersion(short major, short minor, short release, short build)
  {
    this.major = major;
    this.minor = minor;
    this.release = release;
    this.build = build;
    qw = (((long)major) << 48) + (((long)minor) << 32) + (release << 16) + build;
  }

  @Override
  public String toString() {
    return String.format("%d.%d.%d.%d",major,minor,release,build);
  }

}
