package norterex;

public class HunkSimilarity {
    /**
     * Returns a similarity score from 0.0 to 1.0 for the lines i to k, computed from the
     * aligned line pairs of the supplied diff.
     */
    public static double similarity(int i, int k, LinePair diff, LineIndex index) {
        LineSpan ilines = index.span(i);
        LineSpan klines = index.span(k);

        int j = ilines.start;
        int l = klines.start;

        int startLine = index.lineStart(j);
        int endLine = index.lineStart(l + 1) - 1;

        String[] lines = index.lines();

        LengthCounter text = new LengthCounter();
        LengthCounter match = new LengthCounter();
        LengthCounter block = new LengthCounter();

        int run = 0;
        boolean border = j + 1 >= l;

        // When both lines lie in the same or adjacent spans, count the lines from the span start up to i
        if (border) {
            for (int n = startLine; n < i; ++n) {
                String line = lines[n];
                text.add(line.length());
            }
        }

        String[] left = diff.left();
        String[] right = diff.right();
        Check.isTrue(left.length == right.length);
        for (int n = 0; n < left.length; ++n) {
            int oldRun = run;
            String lline = left[n];
            String rline = right[n];
            if (lline != null && rline != null) {
                if (lline.equals(rline)) {
                    match.add(lline.length());
                    text.add(lline.length());
                    ++run;
                }
                else {
                    text.add(Math.max(lline.length(), rline.length()));
                    run = 0;
                }
            }
            else if (lline != null) {
                text.add(lline.length());
                run = 0;
            }
            else {
                text.add(rline.length());
                run = 0;
            }
            if (run == 0 && oldRun > 0) block.add(oldRun);
        }

        // Likewise count the lines after k up to the end of the span
        if (border) {
            for (int n = k + 1; n < endLine; ++n) {
                String line = lines[n];
                text.add(line.length());
            }
        }
        if (run > 0) {
            block.add(run);
        }

        // the basic measure combines the share of matching lines and the share of matching characters,
        // with exponents that grow with the amount of matched text
        double fillDensity = text.total;
        double filledDensity = match.total;
        double weight = Math.min(1.5, match.count / 50.0);
        double base = Math.max(1.0 - Math.pow(1.0 - match.count / (double) text.count, weight),
                1.0 - Math.pow(1.0 - filledDensity / fillDensity, Math.min(2.0, filledDensity / 30.0)));

        // the adjusted similarity is reduced if the longest run of matching lines or the matched text
        // is small compared to the distance between the spans
        double longestBlock = block.maxOr(0);
        int spacing = (l - j - 1);
        if (i == startLine) ++spacing;
        if (k == endLine) ++spacing;
        int minLongestBlock = spacing <= 0? 5 : Math.min(5, spacing);
        int minMatches = spacing <= 0? 10 : Math.min(10, spacing);
        double longestBlockRatio = Math.min(1.0, longestBlock / minLongestBlock);
        double matchRatio = Math.min(1.0, filledDensity / minMatches);
        double adjusted = base * longestBlockRatio * matchRatio;

        return adjusted;
    }
}
