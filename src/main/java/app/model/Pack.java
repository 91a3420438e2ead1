/*
 * Models a card pack read from a newline-delimited text manifest: layout numbers, cards that point
 * by index into a graphics name list, named groups of card indexes, and per-layout lists of
 * location snapshots. PackParser.parse builds a Pack by reading the manifest front to back. Each
 * step splits off a fixed number of lines and keeps the unsplit remainder for the next step, so
 * field order in the manifest is fixed. Card is an inner class, so each card resolves its graphics
 * names and spacing through the Pack that created it. equals compares lists and maps deeply, while
 * hashCode uses only the scalar and string fields.
 */
package app.model;

import app.ads.PointF;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * A collection of card graphics, plus the list of all available cards, plus credits.
 */
public class Pack {

    /**
     * Non-static, so a Card can only be created through a Pack instance (pack.new Card) and reads
     * that pack's state on every call. Names are looked up when asked for, so graphics must be set
     * before getFrontName or getBackName is called, or they throw.
     */
    public final class Card {

        private int index;
        private String label;
        private int frontIndex;
        private int backIndex;

        public Card(int index, String label, int frontIndex, int backIndex) {
            Intrinsics.checkParameterIsNotNull(label, "label");

            this.index = index;
            this.label = label;
            this.frontIndex = frontIndex;
            this.backIndex = backIndex;
        }

        public final String getFrontName() {
            // frontIndex is a position in the pack's graphics list; an index outside the list
            // throws IndexOutOfBoundsException.
            return getGraphics().get(frontIndex);
        }

        public final int getFrontIndex() {
            return frontIndex;
        }

        public final String getBackName() {
            return getGraphics().get(backIndex);
        }

        public final int getBackIndex() {
            return backIndex;
        }

        public final float getScale() {
            return getStartY();
        }

        public final int getIndex() {
            return index;
        }

        public final String getLabel() {
            return label;
        }

        public final float getSpacing() {
            return Pack.this.getSpacing();
        }

        public final Pack getPack() {
            return Pack.this;
        }

        public final float getStartX() {
            return Pack.this.getStartX();
        }
    }

    /**
     * Single shared parser instance; parse keeps no state between calls.
     */
    public static final PackParser PARSER = new PackParser(null);

    private String label;
    private String credits;
    private float startX;
    private float startY;
    private float spacing;
    private float scale;
    private String fileName;
    private int columnCount;
    /**
     * Null until setGraphics is called; getGraphics throws rather than return null, so the
     * constructors alone leave a Pack whose graphics cannot be read.
     */
    public List<String> graphics;

    /**
     * Group name to card index array; null unless set, and checked for null by hasCardIndex and
     * equals.
     */
    private Map<String, int[]> cardIndexes;

    /**
     * Layout name to its snapshots; stays null when the manifest lists zero locations.
     */
    private Map<String, ? extends List<MoveSnapshot>> locations;
    public List<Card> cards;

    //region <properties>
    public final void setCredits(String credits) {
        Intrinsics.checkParameterIsNotNull(credits, "<set-?>");
        this.credits = credits;
    }

    public final void setCards(List<Card> cards) {
        Intrinsics.checkParameterIsNotNull(cards, "<set-?>");
        this.cards = cards;
    }

    public final void setLocations(Map<String, ? extends List<MoveSnapshot>> locations) {
        this.locations = locations;
    }

    public final String getCredits() {
        return credits;
    }

    public final void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public final void setFileName(String fileName) {
        Intrinsics.checkParameterIsNotNull(fileName, "<set-?>");
        this.fileName = fileName;
    }

    public final void setGraphics(List<String> graphics) {
        Intrinsics.checkParameterIsNotNull(graphics, "<set-?>");
        this.graphics = graphics;
    }

    public final void setCardIndexes(Map<String, int[]> cardIndexes) {
        this.cardIndexes = cardIndexes;
    }

    @SuppressWarnings("unchecked")
    public final Map<String, List<MoveSnapshot>> getLocations() {
        // The double cast through a raw Map drops the wildcard so callers get a concrete List
        // type; the same map object is returned, not a copy.
        return (Map<String, List<MoveSnapshot>>) (Map) locations;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final void setLabel(String label) {
        Intrinsics.checkParameterIsNotNull(label, "<set-?>");
        this.label = label;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setStartX(float startX) {
        this.startX = startX;
    }

    public final List<String> getGraphics() {
        // throwUninitializedPropertyAccessException always throws, so this getter never returns
        // null.
        if (graphics == null)
            Intrinsics.throwUninitializedPropertyAccessException("graphics");
        return graphics;
    }

    public final float getStartY() {
        return startY;
    }

    public final String getLabel() {
        return label;
    }

    public final float getSpacing() {
        return spacing;
    }

    public final Map<String, int[]> getCardIndexes() {
        return cardIndexes;
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final float getScale() {
        return scale;
    }

    public final float getStartX() {
        return startX;
    }

    public final void setStartY(float v) {
        startY = v;
    }

    public final Card getCard(int i) {
        if (cards == null)
            Intrinsics.throwUninitializedPropertyAccessException("cards");
        return cards.get(i);
    }

    public final List<Card> getCards() {
        if (cards == null)
            Intrinsics.throwUninitializedPropertyAccessException("cards");
        return cards;
    }

    //endregion

    /**
     * Checks whether the supplied card index is listed under the given graphics name.
     *
     * @param name      group name
     * @param cardIndex card index
     * @return          true if the card index is listed for that name
     */
    public final boolean hasCardIndex(String name, int cardIndex) {
        Intrinsics.checkParameterIsNotNull(name, "name");

        // A null map or an unknown name yields false instead of an exception.
        if(cardIndexes == null || !cardIndexes.containsKey(name))
            return false;

        // name must be in map and referred to by given cardIndex
        int[] indexes = cardIndexes.get(name);
        // Linear scan of the group's array; a null array stored under the name also yields false.
        return indexes != null && ArraysKt.contains(indexes, cardIndex);
    }

    /**
     * Leaves graphics and cards unset; they must be assigned with setGraphics and setCards, as the
     * parser does, before their getters work.
     */
    public Pack(String label, float startX, float startY, float spacing, float scale, Map<String, int[]> cardIndexes, Map<String, ? extends List<MoveSnapshot>> locations, int columnCount, String credits, String fileName) {
        super();

        Intrinsics.checkParameterIsNotNull(label, "label");
        Intrinsics.checkParameterIsNotNull(credits, "credits");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");

        this.label = label;
        this.startX = startX;
        this.startY = startY;
        this.spacing = spacing;
        this.scale = scale;
        this.cardIndexes = cardIndexes;
        this.locations = locations;
        this.columnCount = columnCount;
        this.credits = credits;
        this.fileName = fileName;
    }

    public Pack(String label, float startX, float startY, float spacing, float scale, Map<String, int[]> cardIndexes, Map<String, ? extends List<MoveSnapshot>> locations, int columnCount, String credits, String fileName, int mask, DefaultConstructorMarker marker) {
        // Each mask bit swaps its argument for a default: 0x1 label "", 0x2 startX 0, 0x4 startY
        // 0, 0x8 spacing 0, 0x10 scale 1.0, 0x20 cardIndexes null, 0x40 locations null, 0x80
        // columnCount -1, 0x100 credits "", 0x200 fileName "". For example 1023 is 0x3FF, which
        // sets all ten bits, so every passed value is ignored.
        this((mask & 1) != 0 ? "" : label, (mask & 2) != 0 ? 0.0F : startX, (mask & 4) != 0 ? 0.0F : startY,
                (mask & 8) != 0 ? 0.0F : spacing, (mask & 0x10) != 0 ? 1.0F : scale,
                (mask & 0x20) != 0 ? null : cardIndexes, (mask & 0x40) != 0 ? null : locations,
                (mask & 0x80) != 0 ? -1 : columnCount, (mask & 0x100) != 0 ? "" : credits,
                (mask & 0x200) != 0 ? "" : fileName);
    }

    public Pack() {
        // Because mask 1023 applies every default, this gives label "", scale 1.0, columnCount -1
        // and null maps, despite the zeros and nulls passed here.
        this(null, 0.0F, 0.0F, 0.0F, 0.0F, null, null, 0, null, null, 1023, null);
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Pack))
            return false;

        // A mutable holder is used so the anonymous BiConsumers below can update the shared
        // result, since they cannot assign a captured local variable.
        Ref.BooleanRef res = new Ref.BooleanRef();
        res.element = true;

        // these props should match
        res.element = res.element && Intrinsics.areEqual(label, ((Pack)obj).label);
        // Floats are compared with ==, so NaN never matches and 0.0 matches -0.0.
        res.element = res.element && startX == ((Pack)obj).startX;
        res.element = res.element && startY == ((Pack)obj).startY;
        res.element = res.element && spacing == ((Pack)obj).spacing;
        res.element = res.element && scale == ((Pack)obj).scale;
        res.element = res.element && columnCount == ((Pack)obj).columnCount;
        res.element = res.element && Intrinsics.areEqual(credits, ((Pack)obj).credits);

        // Both lists null counts as equal; exactly one null makes the packs unequal.
        if(this.graphics != null)
            res.element = res.element && ((Pack)obj).graphics != null && Intrinsics.areEqual(graphics, ((Pack)obj).graphics);
        else if( ((Pack)obj).graphics != null)
            res.element = false;

        if( this.cards  != null)
            res.element = res.element && ((Pack)obj).cards != null && Intrinsics.areEqual(this.cards , ((Pack)obj).cards);
        else if(((Pack)obj).cards != null)
            res.element = false;

        // Sizes are compared first. Then the forEach checks each key of this map against the
        // other, so together the two steps require the same keys with the same contents. A null
        // map against a non-null one compares null with a size and fails.
        res.element = res.element && Intrinsics.areEqual(cardIndexes == null ? null : cardIndexes.size(),
                ((Pack)obj).cardIndexes == null ? null : ((Pack)obj).cardIndexes.size());

        BiConsumer<String, int[]> compareCardIndexes = new BiConsumer<String, int[]>() {
            @Override
            public void accept(String k, int[] v) {
                Intrinsics.checkParameterIsNotNull(k, "");
                Intrinsics.checkParameterIsNotNull(v, "");

                int[] those = ((Pack)obj).cardIndexes == null ? null : ((Pack)obj).cardIndexes.get(k);
                // Arrays are turned into lists so their contents are compared, not their
                // references. A key missing from the other map gives null and fails.
                res.element = res.element && Intrinsics.areEqual(ArraysKt.toList(v), those == null ? null : ArraysKt.toList(those));
            }
        };

        if(cardIndexes != null)
            cardIndexes.forEach(compareCardIndexes);

        // A null map counts as size 0 here and skips the forEach below, so a null locations map
        // equals an empty one.
        res.element = res.element && ((locations == null ? 0 : locations.size()) == (((Pack)obj).locations == null ? 0 : ((Pack)obj).locations.size()));

        BiConsumer<String, List<MoveSnapshot>> matchLocations = new BiConsumer<String, List<MoveSnapshot>>() {
            @Override
            public void accept(String k, List<MoveSnapshot> locations_this) {
                Intrinsics.checkParameterIsNotNull(k, "");
                Intrinsics.checkParameterIsNotNull(locations_this, "locations_this");

                List<MoveSnapshot> locations_that = ((Pack)obj).locations == null ? null : ((Pack)obj).locations.get(k);
                // A missing key or a different snapshot count fails here, and the return skips the
                // per-snapshot checks.
                res.element = res.element && locations_that != null && locations_that.size() == locations_this.size();
                if (!res.element)
                    return;

                int j = 0;
                for(MoveSnapshot l1 : locations_this) {
                    // Cannot be null at this point, because reaching the loop required
                    // locations_that to be non-null with the same size.
                    MoveSnapshot l2 = locations_that == null ? null : locations_that.get(j);
                    if (l2 == null)
                        Intrinsics.throwNpe();

                    res.element = res.element && Intrinsics.areEqual(l1.getLabel(), l2.getLabel());
                    res.element = res.element && Intrinsics.areEqual(l1.getOwner(), l2.getOwner());
                    res.element = res.element && l1.getVisibility() == l2.getVisibility();
                    res.element = res.element && Intrinsics.areEqual(l1.getCoordinates(), l2.getCoordinates());
                    res.element = res.element && l1.getSpread() == l2.getSpread();

                    res.element = res.element && l1.getContents().size() == l2.getContents().size();
                    int i = 0;
                    for(MoveStep m1 : l1.getContents()) {
                        // Once a mismatch is found, m2 is left null and the short-circuit && keeps
                        // it from being dereferenced. This also avoids reading past the other list
                        // when the content sizes differ.
                        MoveStep m2 = res.element ? l2.getContents().get(i) : null;

                        res.element = res.element && m1.getIndex() == m2.getIndex();
                        res.element = res.element && Intrinsics.areEqual(m1.getAttributes(), m2.getAttributes());
                        i++;
                    }

                    j++;
                }
            }
        };

        if(locations != null)
            locations.forEach(matchLocations);

        return res.element;
    }

    @Override
    public int hashCode() {
        // Only scalar and string fields feed the hash; graphics, cards and both maps are left out.
        return Objects.hash(label, startX, startY, spacing, scale, columnCount, credits);
    }

    public static final class PackParser {

        private PackParser() {
            super();
        }

        public PackParser(DefaultConstructorMarker marker) {
            this();
        }

        public final Pack parse(byte[] manifest) {
            Intrinsics.checkParameterIsNotNull(manifest, "manifest");

            int i, numItems, numIndexes, numLocations, numSnapshots, numContents;
            // Mask 1023 applies every default, so each field is then overwritten by the parsed
            // values below.
            Pack pack = new Pack(null, 0.0F, 0.0F, 0.0F, 0.0F, null, null, 0, null, null, 1023, null);
            char[] delims = new char[] { '\n' };

            // first, create a big dumb string
            String str = ArraysKt.joinToString(manifest, "", "", "", -1, "...", ByteToStringMapper.INSTANCE);
            // Each byte becomes one character and the bytes are joined with no separator and no
            // length limit. Split limit 8 returns the first seven lines as header fields: label,
            // credits, startX, startY, spacing, scale and card count. The eighth chunk holds the
            // rest of the manifest unsplit.
            List<String> chunks = StringsKt.split(str, delims, false, 8);

            pack.setLabel(chunks.get(0));
            pack.setCredits(chunks.get(1));

            // load pack metadata from header block
            pack.setStartX(Float.parseFloat(chunks.get(2)));
            // Float.parseFloat and Integer.parseInt throw NumberFormatException on malformed
            // lines, so any bad header field aborts the whole parse.
            pack.setStartY(Float.parseFloat(chunks.get(3)));
            pack.setSpacing(Float.parseFloat(chunks.get(4)));
            pack.setScale(Float.parseFloat(chunks.get(5)));

            numItems = Integer.parseInt(chunks.get(6));
            str = chunks.get(7);

            // load the card data
            ArrayList<Card> cards = new ArrayList<>();
            for(i = 0; i < numItems; ++i) {
                // Each card uses three lines: label, front index, back index. Limit 4 leaves the
                // remainder in chunk 3; for example "Ace\n0\n1\nrest" yields Card(i, "Ace", 0, 1)
                // and continues from "rest".
                chunks = StringsKt.split(str, delims, false, 4);

                cards.add(pack.new Card(i, chunks.get(0), Integer.parseInt(chunks.get(1)), Integer.parseInt(chunks.get(2)) ));
                str = chunks.get(3);
            }
            pack.setCards(cards);

            // read the graphics list, now that we know its size:
            chunks = StringsKt.split(str, delims, false, 2);
            // A count line is followed by that many graphics names. With limit count+1, the names
            // fill indexes 0..count-1 and the remainder sits at index count. For example, count 2
            // on "a\nb\nrest" gives [a, b] and "rest". A count of 0 gives limit 1, which keeps the
            // whole remainder at index 0.
            numItems = Integer.parseInt(chunks.get(0));
            chunks = StringsKt.split(chunks.get(1), delims, false, numItems +1);

            // Copied into a new ArrayList so the stored list is independent of the chunks list.
            List<String> graphics = new ArrayList(chunks.subList(0, numItems));
            pack.setGraphics(graphics);

            // The next two lines are the column count and the number of card index groups.
            chunks = StringsKt.split(chunks.get(numItems), delims, false, 3);

            pack.setColumnCount(Integer.parseInt(chunks.get(0)));
            numIndexes = Integer.parseInt(chunks.get(1));
            str = chunks.get(2);

            // CARD INDEXES
            Map<String, int[]> cardIndexes = new LinkedHashMap<>();
            List<String> chunks2, chunks3;

            for(i = 0; i < numIndexes; ++i) {
                // Each group uses two lines: its name and a comma-separated index list. For
                // example "hearts\n0,1,2\nrest" maps hearts to [0, 1, 2]. A comma split limit of 0
                // means no limit, and an empty list line gives one empty item, which parseInt
                // rejects.
                chunks2 = StringsKt.split(str, delims, false, 3);

                chunks3 = StringsKt.split(chunks2.get(1), new char[] { ',' }, false, 0);
                str = chunks2.get(2);

                String group = chunks2.get(0);
                numItems = chunks3.size();
                int[] array = new int[numItems];
                int position = 0;

                // position always equals item, so this copies each parsed index to the same slot.
                for(int item = 0, length = array.length; item < length; ++item) {
                    array[position++] = Integer.parseInt(chunks3.get(item));
                }
                // A LinkedHashMap keeps groups in manifest order; a repeated group name overwrites
                // the earlier array.
                cardIndexes.put(group, array);
            }
            pack.setCardIndexes(cardIndexes);

            chunks = StringsKt.split(str, delims, false, 2);

            // With a count of 0, the remainder is never read and locations stays null rather than
            // empty.
            numLocations = Integer.parseInt(chunks.get(0));
            if(numLocations > 0) {
                str = chunks.get(1);

                HashMap<String, List<MoveSnapshot>> locations = new HashMap<>();

                for(i = 0; i < numLocations; ++i) {

                    // Each location starts with a layout name line and a snapshot count line.
                    chunks = StringsKt.split(str, delims, false, 3);

                    String layout = chunks.get(0);
                    numSnapshots = Integer.parseInt(chunks.get(1));

                    str = chunks.get(2);

                    ArrayList<MoveSnapshot> snapshots = new ArrayList<>();

                    for(int j = 0; j < numSnapshots; ++j) {
                        chunks = StringsKt.split(str, delims, false, 8);

                        MoveSnapshot snapshot = new MoveSnapshot(chunks.get(0),
                                chunks.get(1), Location.Visibility.valueOf(chunks.get(2)),
                                new PointF(Float.parseFloat(chunks.get(4)), Float.parseFloat(chunks.get(5))),
                                Location.Spread.valueOf(chunks.get(3)));

                        numContents = Integer.parseInt(chunks.get(6));
                        str = chunks.get(7);

                        ArrayList<MoveStep> steps = new ArrayList<>();

                        // unpack all the step chunks
                        for(; numContents > 0; str = chunks.get(2), --numContents) {
                            // Each step uses two lines: a card index and an attribute string
                            // handed to CardAttributes.parse. The loop's update clause moves str
                            // to the remainder after each step.
                            chunks = StringsKt.split(str, delims, false, 3);

                            int index = Integer.parseInt(chunks.get(0));

                            CardAttributes attributes = new CardAttributes();
                            attributes.parse(chunks.get(1));

                            steps.add(new MoveStep(index, attributes));
                        }
                        snapshot.setContents(steps);
                        snapshots.add(snapshot);
                    }

                    // HashMap does not keep manifest order of layouts; a repeated layout name
                    // replaces the earlier snapshots.
                    locations.put(layout, snapshots);
                }
                pack.setLocations(locations);
            }

            // Fields not written by the manifest keep their defaults, for example fileName "" and
            // locations null when there are no locations.
            return pack;
        }
    }

}
