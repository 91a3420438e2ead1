/*
 * Declares a fixed table of named int identifiers, one static final field per name, read by other
 * code as ResourceIds.NAME. The values rise by one in declaration order, from 2131230720 for ALT
 * to 2131231033 for wrap_content, and the names appear in character-code order, so uppercase names
 * come first and cardSpinner precedes card_east. Most fields get their value inline and are
 * therefore compile-time constants. The rest are declared blank and filled in by the static block
 * when the class is initialised, so reads of them happen at run time. There are no methods, and no
 * value changes once class initialisation finishes.
 */
package app.resources;

/**
 * Final, so no subclass can add or shadow identifiers; every member is a static field, so nothing
 * here needs an instance.
 */
public final class ResourceIds {
    /**
     * A field with a literal initialiser like this one is a constant variable: javac copies the
     * number into each class that reads it. Changing the value here therefore does not reach
     * callers that are already compiled until they are rebuilt. Reading such a field also does not
     * trigger initialisation of ResourceIds.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    public static final int SYM = 2131230725;
    public static final int about = 2131230726;
    public static final int action0 = 2131230727;
    public static final int action_bar = 2131230728;
    public static final int action_bar_activity_content = 2131230729;
    public static final int action_bar_container = 2131230730;
    public static final int action_bar_root = 2131230731;
    public static final int action_bar_spinner = 2131230732;
    public static final int action_bar_subtitle = 2131230733;
    public static final int action_bar_title = 2131230734;
    public static final int action_container = 2131230735;
    public static final int action_context_bar = 2131230736;
    public static final int action_divider = 2131230737;
    public static final int action_image = 2131230738;
    public static final int action_menu_divider = 2131230739;
    public static final int action_menu_presenter = 2131230740;
    public static final int action_mode_bar = 2131230741;
    public static final int action_mode_bar_stub = 2131230742;
    public static final int action_mode_close_button = 2131230743;
    public static final int action_text = 2131230744;
    public static final int actions = 2131230745;
    public static final int activity_chooser_view_content = 2131230746;
    public static final int add = 2131230747;
    public static final int alertTitle = 2131230748;
    public static final int all = 2131230749;
    public static final int always = 2131230750;
    public static final int announceCandidates = 2131230751;
    public static final int announceLayout = 2131230752;
    public static final int announcePlayers = 2131230753;
    /**
     * Left blank and assigned 2131230754 in the static block, which exactly fills the gap between
     * announcePlayers (2131230753) and announceWatchers (2131230755). Because it is not a constant
     * expression, it cannot serve as a switch case label or an annotation value, and the first
     * read of it forces the class to initialise.
     */
    public static final int announceTableButton;
    public static final int announceWatchers = 2131230755;
    public static final int async = 2131230756;
    public static final int auto = 2131230757;
    /**
     * Also blank; the static block gives it 2131230758, the step after auto (2131230757) and
     * before barrier (2131230759).
     */
    public static final int avatarView;
    public static final int barrier = 2131230759;
    public static final int beginning = 2131230760;
    public static final int blocking = 2131230761;
    public static final int bottom = 2131230762;
    public static final int browser_actions_header_text = 2131230763;
    public static final int browser_actions_menu_item_icon = 2131230764;
    public static final int browser_actions_menu_item_text = 2131230765;
    public static final int browser_actions_menu_items = 2131230766;
    public static final int browser_actions_menu_view = 2131230767;
    public static final int button = 2131230768;
    public static final int buttonLayout = 2131230769;
    public static final int buttonPanel = 2131230770;
    public static final int cancel_action = 2131230771;
    /**
     * cardSpinner and the six card_ fields below it are a run of seven blank fields. The static
     * block fills them with 2131230772 through 2131230778, the values between cancel_action
     * (2131230771) and center (2131230779).
     */
    public static final int cardSpinner;
    public static final int card_east;
    public static final int card_flip;
    public static final int card_lift;
    public static final int card_north;
    public static final int card_south;
    public static final int card_west;
    public static final int center = 2131230779;
    public static final int center_horizontal = 2131230780;
    public static final int center_vertical = 2131230781;
    public static final int chains = 2131230782;
    public static final int checkbox = 2131230783;
    public static final int chronometer = 2131230784;
    public static final int clip_horizontal = 2131230785;
    public static final int clip_vertical = 2131230786;
    public static final int collapseActionView = 2131230787;
    public static final int container = 2131230788;
    public static final int content = 2131230789;
    public static final int contentPanel = 2131230790;
    public static final int coordinator = 2131230791;
    public static final int custom = 2131230792;
    public static final int customPanel = 2131230793;
    public static final int dealButton = 2131230794;
    public static final int dealInstructions = 2131230795;
    /**
     * deckView is blank (2131230796), while deck_contains_label just below keeps the inline
     * constant 2131230797. Constant and blank fields interleave like this throughout, so a field's
     * place in the sequence does not tell which kind it is; only the presence of an initialiser
     * does.
     */
    public static final int deckView;
    public static final int deck_contains_label = 2131230797;
    /**
     * deck_count through deck_toTable are six blank fields, filled with 2131230798 to 2131230803
     * in declaration order.
     */
    public static final int deck_count;
    public static final int deck_gather;
    public static final int deck_shuffle;
    public static final int deck_toHand;
    public static final int deck_toHead;
    public static final int deck_toTable;
    public static final int decor_content_parent = 2131230804;
    public static final int default_activity_button = 2131230805;
    public static final int design_bottom_sheet = 2131230806;
    public static final int design_menu_item_action_area = 2131230807;
    public static final int design_menu_item_action_area_stub = 2131230808;
    public static final int design_menu_item_text = 2131230809;
    public static final int design_navigation_view = 2131230810;
    public static final int dimensions = 2131230811;
    public static final int direct = 2131230812;
    public static final int disableHome = 2131230813;
    public static final int editName;
    public static final int editPort = 2131230815;
    public static final int edit_query = 2131230816;
    public static final int end = 2131230817;
    public static final int end_padder = 2131230818;
    public static final int enterAlways = 2131230819;
    public static final int enterAlwaysCollapsed = 2131230820;
    public static final int examineCardView;
    public static final int exitUntilCollapsed = 2131230822;
    public static final int expand_activities_button = 2131230823;
    public static final int expanded_menu = 2131230824;
    public static final int fill = 2131230825;
    public static final int fill_horizontal = 2131230826;
    public static final int fill_vertical = 2131230827;
    public static final int filled = 2131230828;
    public static final int fixed = 2131230829;
    public static final int forever = 2131230830;
    public static final int fragment_container = 2131230831;
    public static final int frameLayout = 2131230832;
    public static final int ghost_view = 2131230833;
    public static final int glide_custom_view_target_tag = 2131230834;
    public static final int gone = 2131230835;
    public static final int group_divider = 2131230836;
    public static final int groups = 2131230837;
    public static final int guideline = 2131230838;
    /**
     * guidelineHeight is blank (2131230839) even though its neighbours guideline (2131230838) and
     * guidelineLeft (2131230840) are inline constants. Code that switches on these ids can name
     * the neighbours as case labels but not this one.
     */
    public static final int guidelineHeight;
    public static final int guidelineLeft = 2131230840;
    public static final int guidelineRight = 2131230841;
    public static final int handView;
    public static final int help = 2131230843;
    public static final int home = 2131230844;
    public static final int homeAsUp = 2131230845;
    public static final int icon = 2131230846;
    public static final int icon_group = 2131230847;
    public static final int ifRoom = 2131230848;
    public static final int image = 2131230849;
    public static final int imageView;
    public static final int info = 2131230851;
    public static final int instruction_layout = 2131230852;
    public static final int instructionsButton = 2131230853;
    public static final int invisible = 2131230854;
    public static final int inviteButton = 2131230855;
    public static final int italic = 2131230856;
    public static final int item_touch_helper_previous_elevation = 2131230857;
    public static final int joinInstructions;
    public static final int joinTableButton = 2131230859;
    public static final int labelCandidates = 2131230860;
    public static final int labelPlayers = 2131230861;
    public static final int labelWatchers = 2131230862;
    public static final int labeled = 2131230863;
    public static final int largeLabel = 2131230864;
    /**
     * layout is blank and gets 2131230865. A new blank field needs exactly one assignment in the
     * static block, because Java rejects a static final field that is left unassigned or assigned
     * twice.
     */
    public static final int layout;
    public static final int left = 2131230866;
    /**
     * leftPanel_button and the seven lift_ fields form a run of eight blank fields, filled with
     * 2131230867 through 2131230874. The run ends just before line1, whose inline value is
     * 2131230875.
     */
    public static final int leftPanel_button;
    public static final int lift_all;
    public static final int lift_count;
    public static final int lift_decrement;
    public static final int lift_fromBottom;
    public static final int lift_fromRandom;
    public static final int lift_fromTop;
    public static final int lift_increment;
    public static final int line1 = 2131230875;
    public static final int line3 = 2131230876;
    public static final int listMode = 2131230877;
    public static final int listViewCandidates = 2131230878;
    /**
     * listViewDeals, listViewOffers and listViewOrderPlayers are blank (2131230879 to 2131230881).
     * The neighbouring listViewCandidates (2131230878) and listViewPlayers (2131230882) are
     * constants, so the listView fields do not all behave alike for case labels or for inlining.
     */
    public static final int listViewDeals;
    public static final int listViewOffers;
    public static final int listViewOrderPlayers;
    public static final int listViewPlayers = 2131230882;
    public static final int listViewWatchers = 2131230883;
    public static final int list_item = 2131230884;
    public static final int location_guard;
    public static final int location_layout;
    public static final int masked = 2131230887;
    public static final int media_actions = 2131230888;
    public static final int message = 2131230889;
    public static final int middle = 2131230890;
    public static final int mini = 2131230891;
    public static final int mtrl_child_content_container = 2131230892;
    public static final int mtrl_internal_children_alpha_tag = 2131230893;
    public static final int multiply = 2131230894;
    public static final int navigation_header_container = 2131230895;
    public static final int never = 2131230896;
    public static final int next;
    public static final int none = 2131230898;
    public static final int normal = 2131230899;
    public static final int notification_background = 2131230900;
    public static final int notification_main_column = 2131230901;
    public static final int notification_main_column_container = 2131230902;
    /**
     * orderTableInstructions through order_table_up_button are five blank fields, filled with
     * 2131230903 to 2131230907. outline (2131230908) and packFrame (2131230909) then alternate
     * constant and blank again.
     */
    public static final int orderTableInstructions;
    public static final int orderTableView;
    public static final int order_table_down_button;
    public static final int order_table_name;
    public static final int order_table_up_button;
    public static final int outline = 2131230908;
    public static final int packFrame;
    public static final int packLayout = 2131230910;
    public static final int packed = 2131230911;
    /**
     * page1 to page4 and panelLeft, panelRight are six consecutive blank fields, filled with
     * 2131230912 to 2131230917. parallax, which follows, resumes inline constants at 2131230918.
     */
    public static final int page1;
    public static final int page2;
    public static final int page3;
    public static final int page4;
    public static final int panelLeft;
    public static final int panelRight;
    public static final int parallax = 2131230918;
    public static final int parent = 2131230919;
    public static final int parentPanel = 2131230920;
    public static final int parent_matrix = 2131230921;
    public static final int percent = 2131230922;
    public static final int pin = 2131230923;
    public static final int playButton;
    public static final int previous;
    public static final int progress_circular = 2131230926;
    public static final int progress_horizontal = 2131230927;
    public static final int radio = 2131230928;
    public static final int radioGroup2 = 2131230929;
    public static final int rest = 2131230930;
    public static final int right = 2131230931;
    public static final int rightPanel_button;
    public static final int right_icon = 2131230933;
    public static final int right_side = 2131230934;
    public static final int save_image_matrix = 2131230935;
    public static final int save_non_transition_alpha = 2131230936;
    public static final int save_scale_type = 2131230937;
    public static final int screen;
    public static final int scroll = 2131230939;
    public static final int scrollIndicatorDown = 2131230940;
    public static final int scrollIndicatorUp = 2131230941;
    public static final int scrollView = 2131230942;
    public static final int scrollable = 2131230943;
    public static final int search_badge = 2131230944;
    public static final int search_bar = 2131230945;
    public static final int search_button = 2131230946;
    public static final int search_close_btn = 2131230947;
    public static final int search_edit_frame = 2131230948;
    public static final int search_go_btn = 2131230949;
    public static final int search_mag_icon = 2131230950;
    public static final int search_plate = 2131230951;
    public static final int search_src_text = 2131230952;
    public static final int search_voice_btn = 2131230953;
    public static final int select_dialog_listview = 2131230954;
    public static final int selected = 2131230955;
    public static final int selectionLayout = 2131230956;
    public static final int setSpinner;
    public static final int settings = 2131230958;
    public static final int shortcut = 2131230959;
    public static final int showCustom = 2131230960;
    public static final int showHome = 2131230961;
    public static final int showTitle = 2131230962;
    public static final int smallLabel = 2131230963;
    public static final int snackbar_action = 2131230964;
    public static final int snackbar_text = 2131230965;
    public static final int snap = 2131230966;
    public static final int snapMargins = 2131230967;
    public static final int solitaireButton;
    public static final int spacer = 2131230969;
    public static final int split_action_bar = 2131230970;
    public static final int spread = 2131230971;
    /**
     * The spread_ names are split by sort order. spread_east and spread_gathered are blank
     * (2131230972, 2131230973), spread_inside is the constant 2131230974, and spread_north to
     * spread_west are blank again (2131230975 to 2131230977).
     */
    public static final int spread_east;
    public static final int spread_gathered;
    public static final int spread_inside = 2131230974;
    public static final int spread_north;
    public static final int spread_south;
    public static final int spread_west;
    public static final int src_atop = 2131230978;
    public static final int src_in = 2131230979;
    public static final int src_over = 2131230980;
    public static final int standard = 2131230981;
    public static final int start = 2131230982;
    public static final int status_bar_latest_event_content = 2131230983;
    public static final int stretch = 2131230984;
    public static final int submenuarrow = 2131230985;
    public static final int submit_area = 2131230986;
    public static final int tabMode = 2131230987;
    public static final int tableView;
    public static final int tag_transition_group = 2131230989;
    public static final int tag_unhandled_key_event_manager = 2131230990;
    public static final int tag_unhandled_key_listeners = 2131230991;
    public static final int text = 2131230992;
    public static final int text2 = 2131230993;
    public static final int textSpacerNoButtons = 2131230994;
    public static final int textSpacerNoTitle = 2131230995;
    public static final int textStart = 2131230996;
    public static final int textView = 2131230997;
    public static final int textView1 = 2131230998;
    public static final int textView5 = 2131230999;
    public static final int textView6 = 2131231000;
    public static final int textView7 = 2131231001;
    public static final int textView8 = 2131231002;
    public static final int text_input_password_toggle = 2131231003;
    public static final int textinput_counter = 2131231004;
    public static final int textinput_error = 2131231005;
    public static final int textinput_helper_text = 2131231006;
    public static final int time = 2131231007;
    public static final int title = 2131231008;
    public static final int titleDividerNoCustom = 2131231009;
    public static final int title_template = 2131231010;
    public static final int top = 2131231011;
    public static final int topPanel = 2131231012;
    public static final int topText;
    public static final int touch_outside = 2131231014;
    public static final int transition_current_scene = 2131231015;
    public static final int transition_layout_save = 2131231016;
    public static final int transition_position = 2131231017;
    public static final int transition_scene_layoutid_cache = 2131231018;
    public static final int transition_transform = 2131231019;
    public static final int uniform = 2131231020;
    public static final int unlabeled = 2131231021;
    public static final int up = 2131231022;
    public static final int upgrade = 2131231023;
    public static final int useLogo = 2131231024;
    public static final int view = 2131231025;
    public static final int view_offset_helper = 2131231026;
    public static final int visible = 2131231027;
    public static final int visit = 2131231028;
    public static final int wifiLabel = 2131231029;
    /**
     * wifiName is the last blank field: 2131231030, between wifiLabel (2131231029) and withText
     * (2131231031).
     */
    public static final int wifiName;
    public static final int withText = 2131231031;
    public static final int wrap = 2131231032;
    /**
     * wrap_content holds the highest value, 2131231033. Inserting a name in the middle of the list
     * while keeping the one-step sequence would mean renumbering every field after it, both inline
     * and in the static block. Nothing in the class checks that two fields hold different numbers.
     */
    public static final int wrap_content = 2131231033;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // These assignments run once, in source order, when the JVM initialises the class. None of
        // them reads another field, so reordering them changes nothing. Each value here has to
        // match the slot its field occupies in the declaration order above if the one-step
        // sequence is to hold.
        announceTableButton = 2131230754;
        avatarView = 2131230758;
        cardSpinner = 2131230772;
        card_east = 2131230773;
        card_flip = 2131230774;
        card_lift = 2131230775;
        card_north = 2131230776;
        card_south = 2131230777;
        card_west = 2131230778;
        deckView = 2131230796;
        deck_count = 2131230798;
        deck_gather = 2131230799;
        deck_shuffle = 2131230800;
        deck_toHand = 2131230801;
        deck_toHead = 2131230802;
        deck_toTable = 2131230803;
        editName = 2131230814;
        examineCardView = 2131230821;
        guidelineHeight = 2131230839;
        handView = 2131230842;
        imageView = 2131230850;
        joinInstructions = 2131230858;
        layout = 2131230865;
        leftPanel_button = 2131230867;
        lift_all = 2131230868;
        lift_count = 2131230869;
        lift_decrement = 2131230870;
        lift_fromBottom = 2131230871;
        lift_fromRandom = 2131230872;
        lift_fromTop = 2131230873;
        lift_increment = 2131230874;
        listViewDeals = 2131230879;
        listViewOffers = 2131230880;
        listViewOrderPlayers = 2131230881;
        location_guard = 2131230885;
        location_layout = 2131230886;
        next = 2131230897;
        orderTableInstructions = 2131230903;
        orderTableView = 2131230904;
        order_table_down_button = 2131230905;
        order_table_name = 2131230906;
        order_table_up_button = 2131230907;
        packFrame = 2131230909;
        page1 = 2131230912;
        page2 = 2131230913;
        page3 = 2131230914;
        page4 = 2131230915;
        panelLeft = 2131230916;
        panelRight = 2131230917;
        playButton = 2131230924;
        previous = 2131230925;
        rightPanel_button = 2131230932;
        screen = 2131230938;
        setSpinner = 2131230957;
        solitaireButton = 2131230968;
        spread_east = 2131230972;
        spread_gathered = 2131230973;
        spread_north = 2131230975;
        spread_south = 2131230976;
        spread_west = 2131230977;
        tableView = 2131230988;
        topText = 2131231013;
        wifiName = 2131231030;
    }
}
