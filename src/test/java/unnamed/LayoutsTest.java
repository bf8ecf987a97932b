package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The /data/ui layouts as the screens load them through ResourceFile and cast the widgets they read. */
public class LayoutsTest {
    /** Every layout name the code passes to load/open (SinglePack is loaded without its leading slash). */
    static final String[] LOADED = {"Activity", "Activity_Calendar", "BidList", "EmailRead", "FriendAndBlack",
            "MissionList", "NewMobile_recharge", "OutfitOnbody", "Player_Trade", "QueryChange", "QueryChange_Channel",
            "RoleAttribute", "RoleAttributeTitle", "SystemSet_Page", "attachment", "auctionGoodDetail",
            "auctionMySaleList", "auctionSale", "battleFieldInfo", "card_recharge", "card_recharge_Channel",
            "commList1", "commList2", "commList3", "commList4", "netHelp", "petDepot", "sms_recharge", "store",
            "trade_with_npc"};

    /** Layout, index and the class its screen casts the widget there to (GameScreen, RechargeScreen, PetScreen, SecurityMenu). */
    static final Object[][] READ = {
            {"store", 0, Editor.class}, {"store", 2, Editor.class},
            {"Player_Trade", 0, Editor.class}, {"Player_Trade", 1, Editor.class},
            {"Player_Trade", 2, ActiveSlot.class}, {"Player_Trade", 9, InfoPanel.class},
            {"BidList", 2, TextLabel.class}, {"BidList", 4, TextLabel.class}, {"BidList", 7, InfoPanel.class},
            {"EmailRead", 0, HelpPage.class}, {"EmailRead", 1, Editor.class}, {"EmailRead", 2, InfoPanel.class},
            {"FriendAndBlack", 0, HelpItem.class}, {"FriendAndBlack", 1, Candidate.class},
            {"sms_recharge", 0, HelpPage.class}, {"sms_recharge", 1, EditItem.class}, {"sms_recharge", 2, TextLabel.class},
            {"card_recharge", 4, TextLabel.class}, {"card_recharge", 8, EditItem.class},
            {"NewMobile_recharge", 0, HelpPage.class}, {"NewMobile_recharge", 1, Cell.class},
            {"netHelp", 0, HelpPage.class}, {"netHelp", 4, TextLabel.class},
            {"petDepot", 0, TextLabel.class}, {"petDepot", 1, Candidate.class}, {"petDepot", 2, TextLabel.class},
            {"petDepot", 3, Candidate.class}, {"petDepot", 4, InfoPanel.class},
            {"MissionList", 2, ActiveSlot.class}, {"OutfitOnbody", 2, Candidate.class}};

    @BeforeClass
    public static void device() {
        // Fonts (Config's line metrics) need MicroEmulator's device; no MIDlet is started.
        Headless.main(new String[]{"--rms", "memory"});
    }

    static ResourceFile load(String name) {
        ResourceFile layout = new ResourceFile();
        layout.load("/data/ui/" + name + ".bin");
        return layout;
    }

    @Test
    public void everyLayoutTheCodeLoadsHasWidgets() {
        for (int i = 0; i < LOADED.length; i++) {
            assertTrue(LOADED[i], load(LOADED[i]).size() > 0);
        }
        ResourceFile pack = new ResourceFile();
        pack.load("data/ui/SinglePack.bin");
        assertTrue(pack.getItem(0) instanceof Editor);
    }

    @Test
    public void eachScreenFindsTheWidgetKindItCastsTo() {
        for (int i = 0; i < READ.length; i++) {
            Widget w = load((String) READ[i][0]).getItem((byte) ((Integer) READ[i][1]).intValue());
            assertTrue(READ[i][0] + " #" + READ[i][1], ((Class) READ[i][2]).isInstance(w));
        }
        // A labelled line the recharge screens write into: values[0].
        assertTrue(((TextLabel) load("card_recharge").getItem(1)).values.length > 0);
    }

    @Test
    public void tabsAndTablesHoldWhatTheirScreensFill() {
        // The bag tab of the trade screen holds the bag grid (getItemSlot reads entry 0 of its panel).
        assertTrue(((ActiveSlot) load("Player_Trade").getItem(2)).getBagSlot(0) instanceof Editor);
        // Each mission tab's panel starts with the mission table.
        assertTrue(((ActiveSlot) load("MissionList").getItem(1)).panel.getEntry(0) instanceof Candidate);
        // PetScreen fills depot rows with name and level, pack rows with name, state and level.
        ResourceFile depot = load("petDepot");
        assertEquals(2, ((Candidate) depot.getChild(1)).columnCount());
        assertEquals(3, ((Candidate) depot.getChild(3)).columnCount());
        // The calendar's day tables take the three headers buildCalendar sets.
        assertEquals(3, ((ActiveSlot) load("Activity_Calendar").getItem(0)).getPanel(0).columnCount());
    }
}
