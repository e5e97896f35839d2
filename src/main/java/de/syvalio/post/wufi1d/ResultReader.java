package de.syvalio.post.wufi1d;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultReader {
  private static final Logger logger = LoggerFactory.getLogger(ResultReader.class);
  private TVersion FVersion = new TVersion(0);

  private int FPosFilmParameter;
  private long FHeaderSize;

  /**
   * Buffer offset where readHeader334 starts, just after the identifier; FHeaderPos + FHeaderSize
   * is the start of the first data block, used by reset and as the lower bound in getPrevData.
   */
  private long FHeaderPos;
  private long FMinMaxPos;

  private long FUserPropSize;

  private int FFieldSize;
  private long FFluxSize;
  /**
   * Byte length of one data block; all block navigation steps by this amount.
   */
  private long FDataBlockSize;

  private TData FData;

  long FDataPos;
  /**
   * Mapped view of the whole file shared by every read; its position is the cursor, so header
   * parsing and each block read advance it.
   */
  private ByteBuffer bb;
  public int getNumberOfElements()
   {
    return FData.ni;
    }
  private static String Trans(String format, Object... args)
  {
    return String.format(format, args);
  }

  /**
   * Guards an array length read from the file: a negative count, or one whose elements of
   * elementSize bytes need more than the remaining bytes, throws before any array is allocated.
   * The product is taken as long so a large count cannot wrap. Example: count 10 with elementSize
   * 4 needs 40 remaining bytes.
   */
  private static int checkCount(ByteBuffer bb, int count, int elementSize) throws IOException {
    if (count < 0 || (long) count * elementSize > bb.remaining())
      throw new IOException(Trans("Invalid element count: %d", count));
    return count;
  }

  public ResultReader(File file) throws IOException, EUnknownVersion {

    try (FileInputStream fis = new FileInputStream(file); FileChannel fc = fis.getChannel()) {

      // The mapping stays usable after the try block closes the channel and stream, so later block
      // reads work on bb.
      bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
      bb.order(ByteOrder.LITTLE_ENDIAN);

      readHeader(bb);
    }

  }

  public ResultReader(String fileName) throws Exception {
    this(new File(fileName));
  }

  /**
   * Reads the header fields in file order, then TData; the block size can only be known after
   * TData has read ni and nks.
   */
  public void readHeader334(ByteBuffer bb) throws IOException {

    FHeaderPos = bb.position();

    FPosFilmParameter = bb.getInt();

    FUserPropSize = bb.getLong();

    FHeaderSize = bb.getLong();

    FMinMaxPos = bb.getLong();

    FData = new TData(this);
    FData.read(bb);

    FFieldSize = (FData.ni - 2) * 3 * 4;
    FFluxSize = (FData.nks+1L) * 2 * 4;
    FDataBlockSize = FFieldSize + FFluxSize;

    // Navigation uses the size FCDB reports, which is 64 bytes of info plus 12 per scalar entry
    // and 8 per flux entry.
    FDataBlockSize = FData.FCDB.size();


  }

  /**
   * The file begins with a one-byte length and that many identifier bytes; the identifier must
   * start with the signature prefix, followed by major.minor.release and an optional build.
   */
  void readHeader(ByteBuffer bb) throws IOException, EUnknownVersion {
    String sident = "@WUFI-SOFT:WUFISIMULATION VERSION:";
    byte idLength = bb.get();
    byte[] idBytes = new byte[idLength];
    bb.get(idBytes);

    StringBuilder sb = new StringBuilder(new String(idBytes, Charset.defaultCharset()));
    int p = sb.indexOf(sident);

    // Only a match at offset 0 counts; otherwise an IOException lists the raw identifier bytes.
    if (p == 0) {
      sb = sb.delete(0,sident.length());
      StringTokenizer st = new StringTokenizer(sb.toString(),".");
      int tokens = st.countTokens();

      if (tokens >= 3) {
        short major = Short.parseShort(st.nextToken());
        short minor = Short.parseShort(st.nextToken());
        short release = Short.parseShort(st.nextToken());
        short build = tokens == 4 ? Short.parseShort(st.nextToken()) : 0;

        FVersion = new TVersion(major, minor, release, build);
      }

      // version 3.3.4.0
      if (FVersion.qw == 0x0003000300040000L)
        readHeader334(bb);
      else
        throw new EUnknownVersion(sb.toString());
    }
    else
      throw new IOException(Trans("Unknown File ID: %s.\nCan not read the file.", Arrays.toString(idBytes)));

    // Start of the first data block, used by getNDataBlocks.
    FDataPos = bb.position();

  }

  public void readData334(ByteBuffer bb) throws IOException {

    FData.readData(bb);

}

  /**
   * Reads the block at the current position only if a full block's bytes remain; on success the
   * position ends one block further on, so repeated calls walk the file forward.
   */
  public boolean getNextData() {

    if (bb.remaining() >= FDataBlockSize) {
      try {
        readData334(bb);
        return true;
      } catch (IOException e) {
        return false;
      }
    }
    return  false;
  }
  /**
   * After a read the position sits at the end of the current block, so stepping back two blocks
   * lands on the start of the previous one. Example with block size 100 and first block at 500:
   * after reading the third block the position is 800, and moving back to 600 rereads the second
   * block. If the target is before the first block, the first block is read instead and false is
   * returned.
   */
  public boolean getPrevData() {

    int pos = bb.position();
    bb.position(pos - 2* (int)FDataBlockSize);
    boolean  result = bb.position() >= FHeaderSize + FHeaderPos;
    try {
      if (result)
        readData334(bb);
      else {
        bb.position((int)(FHeaderSize + FHeaderPos));
        readData334(bb);
      }
      return result;
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    }
    return false;
  }

  /**
   * The next getNextData after this reads the first block.
   */
  public void reset() {
    bb.position((int)(FHeaderSize + FHeaderPos));
  }

  // Index is 1-based
  public VMaterial getMaterial(int Index) {
    // Indices 1..nks map to FM[0..nks-1]; any other index gives null.
    if (Index > 0 && Index <= FData.nks)
       return  FData.FM[Index - 1];
    else
        return null;
  }
  /**
   * Counts whole blocks from the data start to the end of the mapping and restores the caller's
   * position; a trailing partial block is dropped by integer division. Example: capacity 1500,
   * data start 500, block 100 gives 10.
   */
  public int getNDataBlocks() {
    int cp = bb.position();
    bb.position((int)FDataPos);
    int fp = bb.position();
    int result = (bb.capacity() - fp)/(int)FDataBlockSize;
    bb.position(cp);
    return result;
  }
  /**
   * index addresses the ni-1 scalar entries of the block read last and is not range-checked here.
   */
  public float getPhi(int index) {
    return  FData.FCDB.scal[index].fi;
  }

  public float getTeta(int index) {
    return  FData.FCDB.scal[index].te;
  }
  /**
   * Values of one block; the same instance is refilled on every read, so getPhi and getTeta always
   * reflect the block read last.
   */
  class DataBlock {
    VCDBInfo info = new VCDBInfo();
    Vtewfi[] scal;
    Vtefi[] flux;

    int size() {
      // Example: ni 11 and nks 3 give 64 + 10*12 + 4*8 = 216 bytes.
      return info.size() + (scal.length)*3*4 + flux.length*8 ;
    }

    public DataBlock() {
      super();
    }

    /**
     * Must run after TData has read ni and nks; it creates ni-1 scalar entries and nks+1 flux
     * entries.
     */
    public void allocate() {
      scal = new Vtewfi[ResultReader.this.FData.ni-1];

      for (int i=0; i<scal.length; i++)
        scal[i] = new Vtewfi();

      flux = new Vtefi[ResultReader.this.FData.nks+1];

      for (int i=0; i<flux.length; i++)
        flux[i] = new Vtefi();
    }

    class Vtewfi {
      float te;
      float w;
      float fi;

      public void readData(ByteBuffer bb) throws IOException {
        te = bb.getFloat();
        w = bb.getFloat();
        fi = bb.getFloat();
      }
    }

    class Vtefi {
      float h;
      float m;

      public void readData(ByteBuffer bb) throws IOException {
        h = bb.getFloat();
        m = bb.getFloat();
      }
    }

    class VCDBInfo {
        float ctim;
        float ierr;
        float convte;
        float reste;
        float convfi;
        float resfi;

        float FPRain;
        float FRRain;

        float raw;
        float rae;
        float rainw;
        float raine;

        float tew;
        float tee;

        float fiw;
        float fie;

        public void readData(ByteBuffer bb) throws IOException {
          ctim = bb.getFloat();
          ierr = bb.getFloat();
          convte = bb.getFloat();
          reste = bb.getFloat();
          convfi = bb.getFloat();
          resfi = bb.getFloat();

          FPRain = bb.getFloat();
          FRRain = bb.getFloat();

          raw = bb.getFloat();
          rae = bb.getFloat();
          rainw = bb.getFloat();
          raine = bb.getFloat();

          tew = bb.getFloat();
          tee = bb.getFloat();

          fiw = bb.getFloat();
          fie = bb.getFloat();
        }
      public int size() {
        return 16*4;
      }
    }


    /**
     * The order of reads here is the file layout: info record, then all scalar entries, then all
     * flux entries, and size() must match it.
     */
    public void readData(ByteBuffer bb) throws IOException {

      info.readData(bb);

      for (Vtewfi aScal : scal) aScal.readData(bb);

      for (Vtefi aFlux : flux) aFlux.readData(bb);


    }
    }

  private class TData {

    String FName;
    String FTitle;

    VClimateInfo FClimateInfo = new VClimateInfo();

    int ni;
    int nks;

    VControl control;

    VSurface west;
    VSurface east;

    VMinMax minmax;


    float[] x;

    int[]     ks;

    VMaterial[] FM;

    float[] te;
    float[] fi;


    DataBlock FCDB = new DataBlock();

    private TData() {
      control = new VControl();
      west = new VSurface();
      east = new VSurface();
      minmax = new VMinMax(this);
    }

    private ResultReader owner;

    public TData(ResultReader owner) {
      this();
      this.owner = owner;
    }

    /**
     * Two 16-bit lengths, then a fixed 255-byte area holding the name, with the title starting one
     * byte after the name.
     */
    public void read(ByteBuffer bb) throws IOException {
      short lname = bb.getShort();
      short ltitle = bb.getShort();

      byte[] namtit = new byte[255];
      bb.get(namtit);
      FName = new String(namtit, 0, lname, Charset.defaultCharset());
      FTitle = new String(namtit, lname + 1 , ltitle, Charset.defaultCharset());


      FClimateInfo.read(bb);


      // The ni coordinates come first; ks is then filled from index 1 on, so ks[0] stays 0.
      ni = checkCount(bb, bb.getInt(), 4);
      x = new float[ni];
      ks = new int[ni];
      for (int i = 0; i<ni; i++)
        x[i] = bb.getFloat();

      for (int i = 1; i<ni; i++)
        ks[i] =  bb.getInt();

       nks = checkCount(bb, bb.getInt(), 4);
       // Allocated here because the block layout depends on ni and nks, and nks has just been
       // read.
       FCDB.allocate();

      FM = new VMaterial[nks];


      for (int k = 0; k < nks; k++) {
        FM[k] = new VMaterial();
        FM[k].read(bb);
      }

      control.read(bb);
      west.read(bb);
      east.read(bb);

      bb.getInt();

      // Sized ni+1 but filled only at indices 1..ni-1.
      te = new float[ni+1];
      fi = new float[ni+1];

      for (int i = 1; i<ni; i++)
        te[i] =  bb.getFloat();

      for (int i = 1; i<ni; i++)
        fi[i] =  bb.getFloat();

      minmax.read(bb);
      control.read2(bb);

    }

    public void readData(ByteBuffer bb) throws IOException {

        FCDB.readData(bb);

    }
  }

  private class VMinMax {
    double TeMin;
    double  TeMax;
    double  UMin;
    double  UMax;
    double  FiMin;
    double  FiMax;
    double HeatFluxMax;
    double FiFluxMax;

    float[] atemin;
    float[] atemax;
    float[] afimin;
    float[] afimax;
    float[] aumin;
    float[] aumax;

    TData owner;

    public VMinMax(TData owner) {
      this.owner = owner;
    }

    public void read(ByteBuffer bb) throws IOException {
      TeMin = bb.getDouble();
      TeMax = bb.getDouble();
      UMin = bb.getDouble();
      UMax = bb.getDouble();
      FiMin = bb.getDouble();
      FiMax = bb.getDouble();
      HeatFluxMax = bb.getDouble();
      FiFluxMax = bb.getDouble();

      // The per-node arrays are read only when more than 16 bytes lie between the position and
      // FHeaderSize. In that case a long is skipped, then six arrays of ni+1 floats are read in
      // the order shown.
      if (owner.owner.FHeaderSize - bb.position() > 16) {
        bb.getLong();
        int k = ResultReader.this.FData.ni + 1;

        atemin = new float[k];
        atemax = new float[k];
        afimin = new float[k];
        afimax = new float[k];
        aumin  = new float[k];
        aumax =  new float[k];

        for (int i = 0; i < k; ++i) atemin[i] = bb.getFloat();
        for (int i = 0; i < k; ++i) atemax[i] = bb.getFloat();
        for (int i = 0; i < k; ++i) afimin[i] = bb.getFloat();
        for (int i = 0; i < k; ++i) afimax[i] = bb.getFloat();
        for (int i = 0; i < k; ++i) aumin [i] = bb.getFloat();
        for (int i = 0; i < k; ++i) aumax [i] = bb.getFloat();
      }

    }
  }
  /**
   * Material record: a length-prefixed name, scalar properties, then count-prefixed tables of 3 or
   * 2 floats per row; each count is checked against the remaining bytes with that row size.
   */
  private  static class VMaterial {
    String Name;
    long color;
    float rho;
    float por;
    float cap;
    float wf;
    int nsor;
    float[][] sortab;
    int[] nfk = new int[2];
    float[][] fktab1;
    float[][] fktab2;
    int nla;
    float[][] alatab;
    int nmy;
    float[][] amytab;

    public void read(ByteBuffer bb) throws IOException {
      int len = checkCount(bb, bb.getInt(), 1);
      byte[] name = new byte[len];
      bb.get(name);
      Name = new String(name, Charset.defaultCharset());

      color = bb.getInt();
      rho = bb.getFloat();
      por = bb.getFloat();
      cap = bb.getFloat();
      wf = bb.getFloat();
      nsor = checkCount(bb, bb.getInt(), 12);

      sortab = new float[nsor][3];

      for (int i = 0; i < nsor; i++)
        for (int j = 0; j < 3; j++)
          sortab[i][j] = bb.getFloat();


      nfk[0] = checkCount(bb, bb.getInt(), 8);
      fktab1 = new float[nfk[0]][2];

      for (int i = 0; i < nfk[0]; i++)
        for (int j = 0; j < 2; j++)
          fktab1[i][j] = bb.getFloat();

      nfk[1] = checkCount(bb, bb.getInt(), 8);
      fktab2 = new float[nfk[1]][2];

      for (int i = 0; i < nfk[1]; i++)
        for (int j = 0; j < 2; j++)
          fktab2[i][j] = bb.getFloat();

      nla = checkCount(bb, bb.getInt(), 8);
      alatab = new float[nla][2];

      for (int i = 0; i < nla; i++)
        for (int j = 0; j < 2; j++)
          alatab[i][j] = bb.getFloat();

      nmy = checkCount(bb, bb.getInt(), 8);
      amytab = new float[nmy][2];

      for (int i = 0; i < nmy; i++)
        for (int j = 0; j < 2; j++)
          amytab[i][j] = bb.getFloat();
    }
  }
  private static class VSurface {
    float     alfa;
    float     sd;
    float     rabs;
    float     remis;

    float     frain;
    float     remisterr;
    boolean   t4o;
    // über Raumlufttemp
    boolean   lEmissionFromAirTemp;
    // Sonneinstr. oder Globalstrahlung
    boolean   lSplitAlfa;
    // Gegenstrahlung / Hintergrundstrahlung
    boolean lCounterraT4;

    /**
     * Six floats, then four flag bytes where any nonzero byte means true; 28 bytes in all.
     */
    public void read(ByteBuffer bb) throws IOException {
      alfa = bb.getFloat();
      sd = bb.getFloat();
      rabs = bb.getFloat();
      remis = bb.getFloat();
      frain = bb.getFloat();
      remisterr = bb.getFloat();
      t4o = bb.get() != 0;
      lEmissionFromAirTemp = bb.get() != 0;
      lSplitAlfa = bb.get() != 0;
      lCounterraT4 = bb.get() != 0;
    }
  }

  private static class VControl {
    boolean  lcalte;
    boolean  lcalfi;
    boolean  lcaldw;
    boolean  lhiac;
    boolean  lconv;
    boolean  lhiconv;
    boolean  lrv0;
    boolean  lrs0;
    double CalcTime;
    double StartTime;
    double StartView;
    double SysTime;

    /**
     * Only the eight flag bytes are read here; the four doubles come later in the header through
     * read2, after minmax.
     */
    public void read(ByteBuffer bb) throws IOException {
       lcalte =  bb.get() != 0;
       lcalfi =  bb.get() != 0;
       lcaldw =  bb.get() != 0;
      lhiac = bb.get() != 0;
      lconv = bb.get() != 0;
      lhiconv = bb.get() != 0;
      lrv0 = bb.get() != 0;
      lrs0= bb.get() != 0;
    }

    public void read2(ByteBuffer bb) throws IOException {
      CalcTime = bb.getDouble();
      StartTime = bb.getDouble();
      StartView = bb.getDouble();
      SysTime = bb.getDouble();
    }
  }
  private static class VClimateInfo {
    String Name;
    TClimateType cType;
    TClimateFormat Format;

    /**
     * A length byte, then a fixed 255-byte area whose first len bytes form the name as UTF-8.
     */
    public void read(ByteBuffer bb) throws IOException {
      byte[] info = new byte[255];
      int len = bb.get();
      bb.get(info);
      Name = new String(Arrays.copyOf(info,len), StandardCharsets.UTF_8);
      cType = TClimateType.convert(bb.get());  //ctWARMEST,ctCOLDEST
      Format =TClimateFormat.convert(bb.get()); //cfKLI,cfTRY,cfBIN

  }

  }
  private enum TClimateType {
    ctWARMEST,
    ctCOLDEST,
    UNDEFINED;
    /**
     * A byte of 0 or 1 picks a climate type; any other value, negative ones included, ends at
     * UNDEFINED, either as index 2 or through the caught exception.
     */
    static TClimateType  convert(byte i) {
      try {
        return values()[i];
      }
      catch (ArrayIndexOutOfBoundsException e) {
        return UNDEFINED;
      }
    }
  }
  private enum TClimateFormat {
    cfKLI,
    cfTRY,
    cfBIN,
    UNDEFINED;
    /**
     * Bytes 0 to 2 pick a format; any other value gives UNDEFINED.
     */
    static TClimateFormat  convert(byte i) {
      try {
        return values()[i];
      }
      catch (ArrayIndexOutOfBoundsException e) {
        return UNDEFINED;
      }
    }

  }
    private static class EUnknownVersion extends Exception {
        EUnknownVersion(String version) {
          super(Trans("Unknown file version: %s", version));
        }
    }
}
