/*
 * Describes a 54-card pack: two jokers followed by spades, hearts, diamonds and clubs, each
 * running ace to king. The constructor passes the pack's name, sizes and named index groups to
 * Pack, then sets its file name, a graphics list and the cards. Group indexes are positions in the
 * card list, so CollectLabelAction can turn a group name such as "clubs" into the cards to move.
 * The graphics list has one more entry than there are cards, with back.svg first and the card
 * images after it in card order.
 */
package app.model;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StandardPack extends Pack {

    static {
        new Companion(null);
    }

    // Named groups of card indexes in this pack
    private static Pair<String, int[]>[] buildGroups() {
        // Seven groups; each name becomes a key in the map that mapOf builds, so the names must
        // stay distinct or a later group would replace an earlier one.
        Pair<String, int[]>[] groups = new Pair[7];
        int[] noJokers = new int[52];
        for (int i = 0; i < noJokers.length; i++) {
            // Positions 2 to 53 cover all 52 suit cards and skip the jokers at 0 and 1.
            noJokers[i] = i + 2;
        }
        groups[0] = TuplesKt.to("no jokers", noJokers);
        int[] spades = new int[13];
        for (int i = 0; i < spades.length; i++) {
            // Spades fill positions 2 to 14: i = 0 gives 2, ace_of_spades, and i = 12 gives 14,
            // king_of_spades.
            spades[i] = i + 2;
        }
        groups[1] = TuplesKt.to("spades", spades);
        int[] hearts = new int[13];
        for (int i = 0; i < hearts.length; i++) {
            // Hearts start at 15: i = 0 gives ace_of_hearts at 15 and i = 12 gives king_of_hearts
            // at 27.
            hearts[i] = i + 15;
        }
        groups[2] = TuplesKt.to("hearts", hearts);
        int[] diamonds = new int[13];
        for (int i = 0; i < diamonds.length; i++) {
            // Diamonds run from 28 to 40.
            diamonds[i] = i + 28;
        }
        groups[3] = TuplesKt.to("diamonds", diamonds);
        int[] clubs = new int[13];
        for (int i = 0; i < clubs.length; i++) {
            // Clubs run from 41 to 53, the last card.
            clubs[i] = i + 41;
        }
        groups[4] = TuplesKt.to("clubs", clubs);
        // The jokers sit first, at positions 0 and 1.
        groups[5] = TuplesKt.to("jokers", new int[]{0, 1});
        // Jack, queen and king of each suit: 12 to 14 for spades, 25 to 27 for hearts, 38 to 40
        // for diamonds and 51 to 53 for clubs.
        groups[6] = TuplesKt.to("face cards", new int[]{12, 13, 14, 25, 26, 27, 38, 39, 40, 51, 52, 53});
        return groups;
    }

    public StandardPack() {
        // The group map is built anew for each pack instance.
        super("Standard 54 card pack", 225.0f, 325.0f, 50.0f, 0.2f, MapsKt.mapOf(buildGroups()), null, 0, "Graphics courtesy http://code.google.com/p/vector-playing-cards", null, 704, null);
        this.setFileName("StandardPack");
        // 55 names: entry 0 is back.svg, then black_joker.svg and red_joker.svg, then each suit
        // ace to king in the same order as the cards.
        this.setGraphics(CollectionsKt.listOf(new String[]{"back.svg", "black_joker.svg", "red_joker.svg", "ace_of_spades.svg", "two_of_spades.svg", "three_of_spades.svg", "four_of_spades.svg", "five_of_spades.svg", "six_of_spades.svg", "seven_of_spades.svg", "eight_of_spades.svg", "nine_of_spades.svg", "ten_of_spades.svg", "jack_of_spades2.svg", "queen_of_spades2.svg", "king_of_spades2.svg", "ace_of_hearts.svg", "two_of_hearts.svg", "three_of_hearts.svg", "four_of_hearts.svg", "five_of_hearts.svg", "six_of_hearts.svg", "seven_of_hearts.svg", "eight_of_hearts.svg", "nine_of_hearts.svg", "ten_of_hearts.svg", "jack_of_hearts2.svg", "queen_of_hearts2.svg", "king_of_hearts2.svg", "ace_of_diamonds.svg", "two_of_diamonds.svg", "three_of_diamonds.svg", "four_of_diamonds.svg", "five_of_diamonds.svg", "six_of_diamonds.svg", "seven_of_diamonds.svg", "eight_of_diamonds.svg", "nine_of_diamonds.svg", "ten_of_diamonds.svg", "jack_of_diamonds2.svg", "queen_of_diamonds2.svg", "king_of_diamonds2.svg", "ace_of_clubs.svg", "two_of_clubs.svg", "three_of_clubs.svg", "four_of_clubs.svg", "five_of_clubs.svg", "six_of_clubs.svg", "seven_of_clubs.svg", "eight_of_clubs.svg", "nine_of_clubs.svg", "ten_of_clubs.svg", "jack_of_clubs2.svg", "queen_of_clubs2.svg", "king_of_clubs2.svg"}));
        // Each card's first argument equals its array slot, the position the groups refer to; the
        // last argument is always one higher, matching the position of that card's image in the
        // graphics list, so cards[2], ace_of_spades, pairs with entry 3, ace_of_spades.svg.
        Card[] cards = new Card[54];
        cards[0] = new Card(0, "joker_black", 0, 1);
        cards[1] = new Card(1, "joker_red", 0, 2);
        cards[2] = new Card(2, "ace_of_spades", 0, 3);
        cards[3] = new Card(3, "two_of_spades", 0, 4);
        cards[4] = new Card(4, "three_of_spades", 0, 5);
        cards[5] = new Card(5, "four_of_spades", 0, 6);
        cards[6] = new Card(6, "five_of_spades", 0, 7);
        cards[7] = new Card(7, "six_of_spades", 0, 8);
        cards[8] = new Card(8, "seven_of_spades", 0, 9);
        cards[9] = new Card(9, "eight_of_spades", 0, 10);
        cards[10] = new Card(10, "nine_of_spades", 0, 11);
        cards[11] = new Card(11, "ten_of_spades", 0, 12);
        cards[12] = new Card(12, "jack_of_spades", 0, 13);
        cards[13] = new Card(13, "queen_of_spades", 0, 14);
        cards[14] = new Card(14, "king_of_spades", 0, 15);
        cards[15] = new Card(15, "ace_of_hearts", 0, 16);
        cards[16] = new Card(16, "two_of_hearts", 0, 17);
        cards[17] = new Card(17, "three_of_hearts", 0, 18);
        cards[18] = new Card(18, "four_of_hearts", 0, 19);
        cards[19] = new Card(19, "five_of_hearts", 0, 20);
        cards[20] = new Card(20, "six_of_hearts", 0, 21);
        cards[21] = new Card(21, "seven_of_hearts", 0, 22);
        cards[22] = new Card(22, "eight_of_hearts", 0, 23);
        cards[23] = new Card(23, "nine_of_hearts", 0, 24);
        cards[24] = new Card(24, "ten_of_hearts", 0, 25);
        cards[25] = new Card(25, "jack_of_hearts", 0, 26);
        cards[26] = new Card(26, "queen_of_hearts", 0, 27);
        cards[27] = new Card(27, "king_of_hearts", 0, 28);
        cards[28] = new Card(28, "ace_of_diamonds", 0, 29);
        cards[29] = new Card(29, "two_of_diamonds", 0, 30);
        cards[30] = new Card(30, "three_of_diamonds", 0, 31);
        cards[31] = new Card(31, "four_of_diamonds", 0, 32);
        cards[32] = new Card(32, "five_of_diamonds", 0, 33);
        cards[33] = new Card(33, "six_of_diamonds", 0, 34);
        cards[34] = new Card(34, "seven_of_diamonds", 0, 35);
        cards[35] = new Card(35, "eight_of_diamonds", 0, 36);
        cards[36] = new Card(36, "nine_of_diamonds", 0, 37);
        cards[37] = new Card(37, "ten_of_diamonds", 0, 38);
        cards[38] = new Card(38, "jack_of_diamonds", 0, 39);
        cards[39] = new Card(39, "queen_of_diamonds", 0, 40);
        cards[40] = new Card(40, "king_of_diamonds", 0, 41);
        cards[41] = new Card(41, "ace_of_clubs", 0, 42);
        cards[42] = new Card(42, "two_of_clubs", 0, 43);
        cards[43] = new Card(43, "three_of_clubs", 0, 44);
        cards[44] = new Card(44, "four_of_clubs", 0, 45);
        cards[45] = new Card(45, "five_of_clubs", 0, 46);
        cards[46] = new Card(46, "six_of_clubs", 0, 47);
        cards[47] = new Card(47, "seven_of_clubs", 0, 48);
        cards[48] = new Card(48, "eight_of_clubs", 0, 49);
        cards[49] = new Card(49, "nine_of_clubs", 0, 50);
        cards[50] = new Card(50, "ten_of_clubs", 0, 51);
        cards[51] = new Card(51, "jack_of_clubs", 0, 52);
        cards[52] = new Card(52, "queen_of_clubs", 0, 53);
        cards[53] = new Card(53, "king_of_clubs", 0, 54);
        // Cards are stored in array order, so list position and first argument agree.
        this.setCards(CollectionsKt.listOf(cards));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
