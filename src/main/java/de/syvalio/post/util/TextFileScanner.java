/*
 * Reads a delimited numeric text file in two passes and keeps its rows as lists of doubles. The
 * first pass samples up to 730 non-comment lines to guess the decimal separator, the column
 * separator and a date format for the first field. The second pass uses those guesses to split and
 * parse every line, turning date tokens into hours since the first date found. While parsing, it
 * tracks each column's minimum, maximum and whether its values strictly rise, records lines with
 * unreadable cells, and finally drops rows shorter than the widest row.
 */
package de.syvalio.post.util;

import de.syvalio.types.wufi1d.ClimateDataType;
import de.syvalio.util.WufiCalendar;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"AutoCloseableResource", "SimpleDateFormatWithoutLocale"})
public class TextFileScanner {
    private static final Logger logger = LoggerFactory.getLogger(TextFileScanner.class);
    // Lines with a count below this may set the start time from a date token; once the count
    // reaches it, date detection stops.
    private static final int                MAX_HEADER_LINES     = 3;
    // Set by initHisto, and read by doInterpret to choose how numbers are parsed.
    private              Character          detectedDecimalSeparator;
    private              String             detectedColumnSeparator;
    // Compiled from the detected separator character, sometimes with a trailing '+' so that a run
    // of separators splits once.
    private              Pattern            columnSeparatorPattern;
    // Stays -1 until the first row is read; then holds the largest count of non-empty tokens in
    // any row.
    private              int                numberOfColumns      = -1;
    private final        List<List<Double>> data                 = new ArrayList<>();
    // One entry per token position, added as wider rows appear; entries start at Double.MAX_VALUE
    // so the first value always replaces them.
    List<Double>        minima               = new DoubleArrayList();
    List<Double>        maxima               = new DoubleArrayList();
    // Stays true for a column only while each value is strictly greater than the previous one in
    // that column.
    List<Boolean>       asc                  = new ArrayList<>();
    // Histogram slots for char codes 0 to 127; every character in VALID_CHARS is ASCII, so its
    // code is a valid index.
    private static final int                NHISTO               = 128;
    private static final Collection<Character> NUMERIC_CHARS = new HashSet<>();
    private static final Collection<Character> COLUMN_SEPARATOR;
    private static final Collection<Character> DECIMAL_SEPARATOR;
    private static final Collection<Character> LINE_SEPARATOR;
    // Optional sign, digits, an optional '.' or ',' that must be followed by digits, and an
    // optional exponent; "-1,5e3" matches but "12." does not.
    private static final Pattern            NUMBER               = Pattern.compile("[-+]?\\d*[.,]?\\d+([eE][-+]?\\d+)?");

    static {
        NUMERIC_CHARS.add('+');
        NUMERIC_CHARS.add('-');
        NUMERIC_CHARS.add('E');
        NUMERIC_CHARS.add('e');
        for (char i = '0'; i <= '9'; i++) {
            NUMERIC_CHARS.add( i );
        }
        // Listed in ascending char code, though after sorting, ties between separators with equal
        // counts go to the lower code, so tab wins over space and space over ';'.
        COLUMN_SEPARATOR = Arrays.asList('\t',' ',';');
        DECIMAL_SEPARATOR = Arrays.asList('.',',');
        LINE_SEPARATOR = Arrays.asList('\n','\r');
    }


    // Union of the four sets; any other character is left out of the histogram.
    private static final Collection<Character> VALID_CHARS = Stream.of(NUMERIC_CHARS, DECIMAL_SEPARATOR, COLUMN_SEPARATOR, LINE_SEPARATOR).flatMap(Collection::stream).collect(Collectors.toSet());

    // The file is read twice: initHisto must run first because doInterpret splits lines with the
    // pattern it builds.
    public TextFileScanner(File file) throws IOException {
        initHisto(file);
        try (BufferedReader br = Files.newBufferedReader(file.toPath(), Charset.defaultCharset())) {
            doInterpret(br);
        }
    }

    public TextFileScanner(String fileName) throws IOException {
        this(new File(fileName));
    }

    private final Collection<LineItem> errorLines       = new HashSet<>();

    // Holds one LineItem per line that had an unparsable cell after the first value; a line
    // appears once even if several cells fail.
    public Collection<LineItem> getErrorLines() {
        return errorLines;
    }

    public Character getDecimalSeparator() {
        return detectedDecimalSeparator;
    }

    public List<List<Double>> getData() {
        return data;
    }

    // Builds one record per row from three column positions; fiFactor scales the humidity column,
    // so 0.01 turns 80 into 0.8.
    public List<ClimateDataType> getAsClimateData(int colTime, int colTeta, int colFi, double fiFactor) {
        return data.stream().map( doubles -> {
            ClimateDataType dataType = new ClimateDataType();
            dataType.setTime(doubles.get(colTime).floatValue());
            dataType.setTe(doubles.get(colTeta).floatValue());
            dataType.setRh((float)(doubles.get(colFi).floatValue() * fiFactor));
            return dataType;
        }).collect(Collectors.toList());
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    private void initHisto(File file) throws IOException {
        // Until the sort below, the item at index c is the counter for char code c, so
        // histChars.get can be used as a lookup.
        final List<HistoItem<Character>> histChars = IntStream.range(0, NHISTO).mapToObj(value -> (char) value).map(HistoItem::new).collect(Collectors.toList());

        // A one-element array lets the lambda count sampled rows.
        final int[] rows = {0};
        try (final Stream<String> lines = Files.lines(file.toPath(), Charset.defaultCharset())) {
            lines.filter(TextFileScanner::isNoComment)
                    .limit(730)
                    .peek(line -> rows[0]++)
                    .map(CharSequence::chars)
                    .flatMap(intStream -> intStream.mapToObj(i -> (char) i))
                    .filter(VALID_CHARS::contains)
                    .map(histChars::get)
                    .forEach(HistoItem::inc);
        }

        Collections.sort(histChars);
        // Clamped to 1 so that per-row averages stay finite when no line is sampled.
        final double nRows = Math.max(1, rows[0]);
        long decimalSeparatorsPerRow = -1L;
        // The list holds an entry for every code 0 to 127, so this takes the more frequent of '.'
        // and ','; on equal counts ',' comes first.
        final Optional<HistoItem<Character>> decimal = histChars.stream().filter(histoItem -> DECIMAL_SEPARATOR.contains(histoItem.getItem())).findFirst();
        if (decimal.isPresent()) {
            HistoItem<Character> item = decimal.get();
            detectedDecimalSeparator = item.getItem();
            // Average per sampled row, rounded; 730 rows holding 2 decimals each give 2.
            decimalSeparatorsPerRow = Math.round(item.getFrequency() / nRows);
            logger.debug("detected decimal separator '{}' for {}", detectedDecimalSeparator, file);
        } else {
            logger.warn("no decimal separator detected for {}", file);
        }

        final Optional<HistoItem<Character>> column = histChars.stream().filter(histoItem -> COLUMN_SEPARATOR.contains(histoItem.getItem())).findFirst();
        long         columnSeparatorsPerRow = -1L;
        Character columnSeparatorChar;
        if (column.isPresent()) {
            HistoItem<Character> item = column.get();
            columnSeparatorsPerRow = Math.round(item.getFrequency() / nRows);
            columnSeparatorChar = item.getItem();
            detectedColumnSeparator = String.valueOf(columnSeparatorChar);
            // Separators at least two more per row than decimals suggest padding runs, so '+' is
            // added; "  0   1.5   2.5" has 8 spaces and 2 decimals, giving the pattern " +".
            columnSeparatorPattern = Pattern.compile(detectedColumnSeparator + (columnSeparatorsPerRow - decimalSeparatorsPerRow >= 2 ? "+" : ""));
            logger.debug("detected column separator character '{}' for {}", columnSeparatorChar, file);
        } else {
            columnSeparatorChar = null;
            logger.warn("no column separator detected for {}", file);
        }

        // One counter per candidate format, kept in list order.
        Map<ComparableSimpleDateFormat, HistoItem<ComparableSimpleDateFormat>> histoDateFormats = Arrays.stream(DATE_FORMATS).collect(Collectors.toMap(it -> it, HistoItem::new, (a, b) -> a, LinkedHashMap::new));
        final long[] numbersInRows = {0};
        try (final Stream<String> lines = Files.lines(file.toPath(), Charset.defaultCharset())) {
            lines.filter(TextFileScanner::isNoComment)
                    .limit(730)
                    .map(line -> columnSeparatorPattern == null ? line.split(detectedColumnSeparator) : columnSeparatorPattern.split(line))
                    .filter(strings -> strings.length > 1)
                    .peek(strings -> numbersInRows[0] += Arrays.stream(strings).filter(NUMBER.asMatchPredicate()).count())
                    .map(strings -> strings[0])
                    .map(TextFileScanner::getDateFormats)
                    .flatMap(Collection::stream)
                    .map(histoDateFormats::get)
                    .forEach(HistoItem::inc);
        }


        // Highest vote count wins; on a tie, the longer pattern comes first through
        // ComparableSimpleDateFormat.compareTo.
        final Optional<HistoItem<ComparableSimpleDateFormat>> dateFormat = histoDateFormats.values().stream().filter(item -> item.getFrequency() > 0).sorted().findFirst();
        if (dateFormat.isPresent()) {
            detectedDateFormat = dateFormat.get().getItem();
            final String pattern = detectedDateFormat.toPattern();
            logger.debug("detected date format '{}' for {}", pattern, file);

            if (columnSeparatorChar != null) {
                logger.debug("updating the column separator the pattern {} for {}", pattern, file);
                // Separator characters that are part of the date itself, such as the space in
                // "yyyy-M-d H:m", must not count as column breaks.
                final long columnCharsInPattern  = pattern.chars().filter(ch -> ch == columnSeparatorChar).count();
                final int columns = (int) Math.max(1, Math.round(numbersInRows[0] / nRows));
                // With 5 spaces per row, 1 of them inside the pattern, and 2 numeric fields, (5 -
                // 1) / 2 gives a separator of 2 spaces; integer division truncates.
                final int columnSeparatorCount = (int) (columnSeparatorsPerRow - columnCharsInPattern) / columns;
                final StringBuilder sb = new StringBuilder(columnSeparatorCount);
                for (int i = 0; i < columnSeparatorCount; i++) {
                    sb.append(columnSeparatorChar);
                }
                detectedColumnSeparator = sb.toString();
                // Replaces the earlier pattern, so any '+' added above no longer applies.
                columnSeparatorPattern  = Pattern.compile(detectedColumnSeparator);
                logger.debug( "detected column separator '{}' for {}", detectedColumnSeparator, file );
            }
        } else {
            logger.warn("no date format detected for {}", file);
        }
    }

    // Parses every line into data and keeps minima, maxima, asc and errorLines in step with the
    // column index of each token.
    protected void doInterpret(BufferedReader br) throws IOException {
        String line;
        boolean timeInitDone = false;
        boolean timeAsDate = false;
        double startTime = 0.0;
        DecimalFormat    nf = new DecimalFormat();
        DecimalFormatSymbols dfs;
        boolean useNF;
        // With '.', Double.parseDouble is tried first and DecimalFormat is the fallback; any other
        // separator goes through DecimalFormat with that separator set.
        if( detectedDecimalSeparator == '.' ) {
            dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            useNF = false;
        } else {
            dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator(detectedDecimalSeparator);
            useNF = true;
        }
        nf.setDecimalFormatSymbols(dfs);

        // Last value seen per column, starting at -1.0, used for the ascending check.
        final List<Double> prev = new ArrayList<>();
        // Column indexes with empty tokens; insertion order is kept so they can be removed back to
        // front.
        final Set<Integer> removeColumns = new LinkedHashSet<>();
        try {
            int lineNo = 0;
            while ((line = br.readLine()) != null) {
                if (isAComment(line)) {
                    continue;
                }
                // lineNo counts only non-comment lines; it is compared before the increment, so
                // this branch runs for the first one only.
                if (lineNo++ == 0) {
                    // SimpleDateFormat.parse needs only a leading match, so a first line that
                    // starts with date text is stored in date and skipped.
                    if (!line.startsWith ("0" + detectedColumnSeparator)) {
                        try {
                            date = getDateFormat(line).parse(line);
                        } catch (ParseException ignored) {}

                        if (date != null) {
                            continue; // ignore first line if it's a date and not a measurement
                        }
                    }
                }
                List<Double> v = new DoubleArrayList();
                // A limit of 0 drops trailing empty strings, so a separator at the end of a line
                // adds no token.
                String[] split = columnSeparatorPattern.split( line, 0 );
                // Counts only the non-empty tokens of this line.
                int ncols = split.length;
                for (int col = 0; col < split.length; col++) {
                    String token = split[col];
                    if( minima.size() < col + 1 ) {
                        minima.add( Double.MAX_VALUE );
                        maxima.add( (double) -Float.MAX_VALUE );
                        asc.add(true);
                        prev.add( -1.0 );
                    }
                    // An empty token, from a leading or doubled separator, adds no value to the
                    // row, and its column is marked for removal from the statistics.
                    if( token.isEmpty() ) {
                        // a colomn should never be empty
                        removeColumns.add( col );
                        ncols--;
                        continue;
                    }
                    try {
                        double value;
                        // On the first two counted lines, each token is tried as a date until one
                        // parses; its time in milliseconds becomes the zero point for later date
                        // values.
                        if( lineNo < MAX_HEADER_LINES && !timeInitDone ) {
                            Date date = parseDate(token);
                            if(date != null) {
                                timeInitDone = true;
                                timeAsDate = true;
                                startTime = date.getTime();
                                if(this.date == null) {
                                    this.date = date;
                                }
                            }
                        } else if( lineNo == MAX_HEADER_LINES ) {
                            timeInitDone = true;
                        }
                        if( !useNF) {
                            try {
                                value = Double.parseDouble(token);
                            } catch (NumberFormatException nfe) {
                                value = nf.parse(token).doubleValue();
                            }
                        } else {
                            value = nf.parse(token).doubleValue();
                        }
                        if( timeAsDate ) {
                            // If the number text is shorter than the token, the token held more
                            // than a number: "2020-01-01 01:00" parses to 2020, "2020.0" is
                            // shorter, so it is reparsed as a date.
                            if( Double.toString( value ).length() < token.length() ) {
                                // assume it was the first column (time) to be interpreted as parsable date
                                Date date = parseDate( token );
                                if(date != null) {
                                    // Milliseconds divided by 3600000 give hours, so a date one
                                    // hour after the start becomes 1.0.
                                    value = (date.getTime() - startTime) / 3600000.0;
                                }
                            }
                        }
                        if( value < minima.get( col ) ) {
                            minima.set( col, value );
                        }
                        if( value > maxima.get( col ) ) {
                            maxima.set( col, value );
                        }
                        // Equal consecutive values also end the ascending run.
                        asc.set(col, asc.get(col) && value > prev.get(col));
                        prev.set(col, value);
                        v.add( value );

                    } catch (ParseException e) {
                        // Text before the row's first value is skipped; later unparsable cells
                        // become 0.0 and mark both the column and the line.
                        if( v.isEmpty() ) {
                            // skip strings at beginning of file
                            continue;
                        }
                        v.add( 0.0 );
                        //TODO: how to solve columns that couldn't be read?
                        asc.set(col, false);
                        errorLines.add(new LineItem(lineNo, line));
                    }
                }
                // Every row is kept for now; short rows are dropped after the loop.
                data.add( v );
                if( numberOfColumns < ncols ) {
                    numberOfColumns = ncols;
                }
            }
            // Removing from the highest index down keeps the lower indexes valid; afterwards, rows
            // with fewer values than numberOfColumns are discarded.
            new ArrayDeque<>( removeColumns ).descendingIterator().forEachRemaining( column -> {
                // Unboxing to int makes List.remove take an index rather than look for an equal
                // Double.
                int col = column;
                asc.remove( col );
                minima.remove( col );
                maxima.remove( col );
            } );
            // remove all incomplete dataRows
            data.removeAll( data.stream().filter( d -> d.size() < numberOfColumns ).collect( Collectors.toList() ) );
        } catch (IOException e) {
            // Logged, then rethrown to the constructor's caller.
            logger.error( e.getMessage(), e );
            throw e;
        }
    }


    // Both passes use this rule, so empty lines and lines starting with "//", "#" or a double
    // quote are ignored; a line of only spaces is not.
    private static boolean isAComment(String line) {
        return line.isEmpty() || line.startsWith("//") || line.startsWith("#") || line.startsWith("\"");
    }

    private static boolean isNoComment(String line) {
        return !isAComment(line);
    }

    public List<Double> getMinima() {
        return minima;
    }

    public List<Double> getMaxima() {
        return maxima;
    }

    // The index is a column after empty columns have been removed.
    public boolean isColAscending(int column) {
        return asc.get(column);
    }

    // Holds the date from a skipped first line or from the first date token found on the early
    // lines, or null.
    Date getDate() {
        return date;
    }

    // lineNo is the count of non-comment lines at the time of the failure, not the physical line
    // number in the file.
    public static class LineItem {
        public int lineNo;
        public String line;

        public LineItem(int lineNo, String line) {
            this.lineNo = lineNo;
            this.line = line;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LineItem)) return false;
            LineItem lineItem = (LineItem) o;
            return lineNo == lineItem.lineNo &&
                    Objects.equals(line, lineItem.line);
        }

        @Override
        public int hashCode() {
            int result = lineNo;
            result = 31 * result + (line != null ? line.hashCode() : 0);
            return result;
        }
    }

    // Counter that sorts with the highest frequency first, and by the item's own order on equal
    // frequencies.
    public static class HistoItem<E extends Comparable<E>> implements Comparable<HistoItem<E>> {
        final E item;
        int frequency;

        public HistoItem(E item) {
            this.item = item;
            this.frequency = 0;
        }

        public int inc() {
            return ++frequency;
        }

        @Override
        public int compareTo( HistoItem<E> o ) {
            // Arguments are swapped so that larger counts sort earlier.
            int comp = Integer.compare(o.frequency, frequency);
            if( comp != 0) {
                return comp;
            }
            return this.item.compareTo( o.item );
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!( o instanceof HistoItem )) return false;
            HistoItem<?> histoItem = (HistoItem<?>) o;
            // Frequency takes part in equality and hashing, so an item's hash changes each time it
            // is incremented.
            return frequency == histoItem.frequency &&
                    Objects.equals(item, histoItem.item);
        }

        @Override
        public int hashCode() {
            return 31 * item.hashCode() + Integer.hashCode(frequency);
        }

        public E getItem() {
            return item;
        }

        public int getFrequency() {
            return frequency;
        }

        @Override
        public String toString() {
            return "HistoItem{" +
                    "item=" + item +
                    ", frequency=" + frequency +
                    '}';
        }
    }

    /**
     * The file which was being scanned caused an error
     */
    public static class TextFileScannerException extends Throwable {
        private static final long serialVersionUID = -8645343982361161174L;

        public TextFileScannerException(int lineNumber) {
            super("Number of columns differ in line " + lineNumber);
        }
    }

    // SimpleDateFormat with an order by pattern length, longest first; it is used to break ties
    // between date formats with equal votes.
    public static class ComparableSimpleDateFormat extends SimpleDateFormat implements Comparable<ComparableSimpleDateFormat> {
        private static final long serialVersionUID = -6829655323387175987L;

        public ComparableSimpleDateFormat() {
            super();
        }

        public ComparableSimpleDateFormat(@NonNls @NotNull String pattern) {
            super(pattern);
        }

        public ComparableSimpleDateFormat(@NonNls @NotNull String pattern, @NotNull Locale locale) {
            super(pattern, locale);
        }

        public ComparableSimpleDateFormat(@NonNls @NotNull String pattern, @NotNull DateFormatSymbols formatSymbols) {
            super(pattern, formatSymbols);
        }

        @Override
        public int compareTo(@NotNull ComparableSimpleDateFormat o) {
            // Compares only pattern lengths, so different patterns of equal length compare as 0
            // while equals still tells them apart.
            return Integer.compare(o.toPattern().length(), this.toPattern().length());
        }

        @Override
        public Object clone() {
            return super.clone();
        }
    }

    private        Date                  date;
    // Set by initHisto from the vote, or later by parseDate if still null.
    private        SimpleDateFormat      detectedDateFormat;
    // Each call builds a new default-pattern formatter on WufiCalendar; it serves as the fallback
    // when no listed format parses.
    private static final Supplier<SimpleDateFormat> DATE_FORMAT_SUPPLIER = () -> {
        SimpleDateFormat df = new SimpleDateFormat();

        df.setCalendar( new WufiCalendar() );
        return df;
    };
    // Order matters: getDateFormat returns the first pattern that parses, and SimpleDateFormat may
    // accept a shorter pattern against longer text.
    private static final String[]                   FORMAT_STRINGS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d H.m.s", "yyyy-M-d H.m", "yyyy-MM-dd", "M/d/yyyy H:m:s", "M/d/yyyy H:m", "M/d/yyyy H.m.s", "M/d/yyyy H.m", "M/d/yyyy", "M/yyyy H:m:s", "M/yyyy H:m", "M/yyyy H.m.s", "M/yyyy H.m", "M/yyyy", "d.M.yyyy H:m:s", "d.M.yyyy H:m", "d.M.yyyy H.m.s", "d.M.yyyy H.m", "d.M.yyyy", "M.d.yyyy H:m:s", "M.d.yyyy H:m", "M.d.yyyy H.m.s", "M.d.yyyy H.m", "M.d.yyyy", "d/M/yyyy H:m:s", "d/M/yyyy H:m", "d/M/yyyy H.m.s", "d/M/yyyy H.m", "d/M/yyyy" };
    // Static formatters shared by every scanner, each on a WufiCalendar.
    private static final ComparableSimpleDateFormat[]    DATE_FORMATS   = Arrays.stream(FORMAT_STRINGS).map(s -> {
        ComparableSimpleDateFormat sdf = new ComparableSimpleDateFormat(s);
        sdf.setCalendar(new WufiCalendar());
        return sdf;
    }).toArray(ComparableSimpleDateFormat[]::new);

    // Returns the first listed format that parses the text, or a new fallback formatter.
    private static SimpleDateFormat getDateFormat(String val) {
        for( SimpleDateFormat sdf: DATE_FORMATS ) {
            try {
                sdf.parse( val );
                return sdf;
            } catch (ParseException ignored) {}
        }
        return DATE_FORMAT_SUPPLIER.get();
    }

    // Unlike getDateFormat, collects every listed format that parses the text, so each of them
    // gets a vote.
    private static List<ComparableSimpleDateFormat> getDateFormats(String val) {
        return Arrays.stream(DATE_FORMATS).map(sdf -> {
            Optional<ComparableSimpleDateFormat> opt;
            try {
                sdf.parse(val);
                opt = Optional.of(sdf);
            } catch (ParseException ignored) {
                opt = Optional.empty();
            }
            return opt;
        }).filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
    }

    // Returns null when the chosen format cannot parse the text.
    private Date parseDate( String val ) {
        SimpleDateFormat format = detectedDateFormat;
        if(detectedDateFormat == null) {
            format = getDateFormat(val);
            // A format equal to a fresh fallback is not cached, so later calls keep searching the
            // list.
            if(!Objects.equals(format, DATE_FORMAT_SUPPLIER.get())) {
                detectedDateFormat = format;
            }
        }
        try {
            return format.parse(val);
        } catch (ParseException e) {
            return null;
        }
    }
}
