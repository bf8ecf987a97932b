/*
 * Drives a guild screen on the MIDP canvas: it paints the guild member table, the family table,
 * the merchant slot table, guild details and news, the creation form and a scrolling requirement
 * list, and routes each key by the inherited state value. Requests go out as numbered commands
 * written into outPacket and sent through session.connection2. Replies are read field by field
 * from reader into this object's fields, and then a show method rebuilds a table or a new state is
 * set. The state value, selectedIndex, targetId (the current page), the members vector, the
 * inherited memberInfos vector and the parallel merchant and event arrays are shared by the
 * painters, the key handlers and the reply readers. A reply must therefore be read before its
 * table is built, and menu.process must run before the selected row is read back.
 */
package unnamed;

import app.ui.style.theme.Palette;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.data.Actions;

/**
 * Extends EditorCursor, which supplies state, selectedIndex, targetId, outPacket, reader, session,
 * screen, player and choiceMenu. The states set here are 0 (member list), 8 (the same list in
 * leader mode), 1 (guild menu), 2 (family list), 3 (family menu), 4 (details or news), 6 (merchant
 * slots), 7 (merchant menu), 9 (merchant event text) and 10 (one member's details); state 5 hands
 * keys and painting to screen.
 */
public final class GuildScreen2 extends EditorCursor {
    /**
     * True while a member is being picked for a merchant slot. Merchant menu action 0 sets it and
     * the back key on the merchant list clears it. While it is set, showMemberList uses state 8,
     * readMemberList rebuilds the table at once, key 48 opens details, and confirm sends command
     * 541.
     */
    private boolean isLeader = false;
    /**
     * The merchant id of the slot being filled, or -1 when the chosen slot is past merchantCount
     * (an empty slot). sendSetAccept sends it as its first int.
     */
    private int selectedMemberId = -1;
    /**
     * The event page sent by sendSelectOption. Merchant menu action 4 starts it at 0, and in state
     * 9 the left and right keys move it with wrap-around inside eventCount.
     */
    private byte menuIndex;
    /**
     * Indexed by merchantTypes in showMerchantList. It has four entries, so every merchant type
     * from the server must lie between 0 and 3.
     */
    private static final String[] statusLabels = {"Ch\u01b0a b\u0103\u0301t \u0111\u00e2\u0300u",
            "\u0110ang cha\u0323y th\u01b0\u01a1ng", "Th\u00e2\u0301t ba\u0323i",
            "\u0110a\u0303 hoa\u0300n tha\u0300nh"};
    // Line colours, indexed by the same status values as statusLabels
    private static final int[] messageColors = {Palette.titleColor, 8947848, Palette.failColor, Palette.doneColor};
    /**
     * Chooses where the back key leads from state 4: 0 goes back to the guild menu (state 1), 1
     * clears the data and sets screen cursor 137, and 2 clears the data and sets cursor 161. Any
     * other value leaves the state unchanged.
     */
    public byte pendingAction;
    /**
     * The labels of the two creation-form rows. Its length sets how many rows paintGuildInfo
     * draws, and the two rows must match the two values of choice.
     */
    private static final String[] infoLabels = {"T\u00ean", "Ky\u0301 hi\u00ea\u0323u"};
    /**
     * Eight items for the guild menu (state 1). A selection index is mapped through menuActions to
     * action codes 0 to 7, so reordering these items also means reordering that table.
     */
    private static final String[] guildMenuItems = {"Th\u00eam gia t\u00f4\u0323c", "Truy\u00ea\u0300n \u00e2m",
            "M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i", "Th\u00eam ba\u0323n", "Tin bang",
            "Danh sa\u0301ch gia t\u00f4\u0323c", "Danh sa\u0301ch cha\u0323y th\u01b0\u01a1ng", "Thoa\u0301t bang"};
    /**
     * Three items for the family menu (state 3), mapped through confirmActions to actions 0 to 2.
     */
    private static final String[] memberMenuItems = {"Danh sa\u0301ch tha\u0300nh vi\u00ean",
            "Tru\u0323c xu\u00e2\u0301t gia t\u00f4\u0323c", "Thoa\u0301t vi\u0323 nh\u01b0\u01a1\u0300ng ng\u00f4i "};
    /**
     * Five items for the merchant menu (state 7), mapped through deleteActions. showMerchantMenu
     * fills in an itemStates entry for each item.
     */
    private static final String[] merchantMenuItems = {"\u0110\u00f4\u0309i th\u01b0\u01a1ng nh\u00e2n",
            "Xoa\u0301 th\u01b0\u01a1ng nh\u00e2n", "Truy\u00ea\u0300n \u00e2m",
            "M\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i", "Th\u00f4ng tin cha\u0323y th\u01b0\u01a1ng"};
    /**
     * Each of these tables maps a menu position to an action code that equals the position. They
     * exist so that the switch statements in handleKey match on action codes and not on raw menu
     * indices.
     */
    private static final byte[] menuActions = {0, 1, 2, 3, 4, 5, 6, 7};
    private static final byte[] confirmActions = {0, 1, 2};
    private static final byte[] deleteActions = {0, 1, 2, 3, 4};
    /**
     * Read by readMemberList and readGuildDetails and shown in the details row that follows the
     * guild motto. clearGuildData resets it to null.
     */
    public String mainClan;
    /**
     * The second field of the creation form, edited through dialog 14. Command 96 is sent only
     * when both this and inputText are non-empty.
     */
    public String ownerName;
    /**
     * Every readMemberEntry reply overwrites this, failures included. readMemberList (for the
     * player's own guild), readCreateResult and sendInviteReply copy it into player.guildSymbol.
     */
    public String guildMotto;
    /**
     * Holds Member entries (families) for state 2. readFamilyList replaces it, readMemberEntry
     * appends to it only when it is not null, and the back key in state 2 and clearGuildData set
     * it to null.
     */
    private Vector members;
    /**
     * Set only by readGuildDetails, from a single byte. It appears in the family-list title
     * (states 2 to 5) and in one of the detail rows.
     */
    private short maxMembers;
    /**
     * The highlighted creation-form row, always 0 or 1. The up and down keys flip it, and the back
     * key resets it to 0.
     */
    private int choice;
    /**
     * The number of rows in the merchant table. Rows at or past merchantCount are drawn as
     * placeholders, so this must be at least merchantCount.
     */
    private byte merchantSlots;
    /**
     * The number of filled slots. When it is above 0, the five merchant arrays below have exactly
     * this length and are indexed by slot.
     */
    private byte merchantCount;
    private int[] merchantIds;
    private String[] merchantNames;
    private String[] merchantOwners;
    private byte[] merchantTypes;
    private boolean[] merchantActive;
    /**
     * These three arrays run in parallel and are indexed by event line. eventTypes also picks each
     * line's colour from messageColors.
     */
    private byte[] eventTypes;
    private String[] eventTitles;
    private String[] eventDetails;
    /**
     * The page count the server reports, used only for wrap-around in state 9. It is read
     * separately from the array length and can differ from it.
     */
    private byte eventCount;
    /**
     * The first visible line of the requirement list. handleListKey keeps it between 0 and
     * rowCount.
     */
    private int scrollOffset = 0;
    /**
     * The number of lines readLevelRequirements adds: one header plus three per level. Only the
     * back keys in handleListKey reset it to 0.
     */
    private int rowCount = 0;

    /**
     * members starts as an empty vector, not null. This lets readMemberEntry append before any
     * list has loaded, and it also makes the first readFamilyList reply set the wait state.
     */
    public GuildScreen2(GameSession session) {
        super(session);
        this.pendingAction = 0;
        this.members = new Vector();
    }

    /**
     * Sends command 276 with the selected family's id and confirmed set to true. Family menu item
     * 2 sends the same command with false through sendAbdicate. selectedIndex must be a valid
     * index into members.
     */
    public final void onOpenMember() {
        sendAbdicate(getMember(super.selectedIndex).id, true);
    }

    /**
     * Sends command 102 with the selected family's id and no wait state. Family menu item 1 asks
     * first through confirm with the same code 102.
     */
    public final void leaveGuild() {
        int memberId = getMember(super.selectedIndex).id;
        outPacket.reset();
        this.outPacket.writeInt(memberId);
        this.session.connection2.send(102, this.outPacket.toByteArray());
    }

    /**
     * The table title takes the top 183 pixels. Only when the player's guild id matches the guild
     * on screen is the news text panel drawn underneath (y 183, height 113) along with soft key
     * set 22; otherwise only the right soft key is shown.
     */
    public final void paintNews(Graphics graphics) {
        paintTable(graphics, "Tin bang", 0, 0, 183, null);
        if (isGuildOwner()) {
            paintTextPanel(graphics, "Tin nh\u0103\u0301n bang", 0, 183, 240, 113);
            Draw.paintSoftKeys((byte) 22, (byte) 1, graphics);
            return;
        }
        Draw.paintSoftKeys((byte) -1, (byte) 1, graphics);
    }

    /**
     * Paints a panel with a single menu item and no key handling of its own; handleMenuKey serves
     * the keys of this panel.
     */
    public final void paintUpgrade(Graphics graphics) {
        paintMenuPanel(graphics, "L\u00e2\u0323p bang", new String[]{"Th\u0103ng c\u00e2\u0301p bang"}, (byte) 0);
    }

    /**
     * Picks the title by state. 6 and above (which also covers 8, 9 and 10) gets the
     * merchant-setup title, 2 to 5 gets the family-list title with maxMembers, and 0 or 1 gets the
     * member-list title. The panel, page info and any state overlay are then drawn on top, in that
     * order.
     */
    public final void paintMembers(Graphics graphics) {
        String s = new StringBuffer().append("[").append(guildName).append("] Danh sa\u0301ch tha\u0300nh vi\u00ean bang")
                .toString();
        if (super.state >= 6) {
            s = new StringBuffer().append("[").append(guildName)
                    .append("] Thi\u00ea\u0301t l\u00e2\u0323p cha\u0323y th\u01b0\u01a1ng").toString();
        } else if (super.state >= 2) {
            s = new StringBuffer().append("[").append(guildName)
                    .append("] Danh sa\u0301ch gia t\u00f4\u0323c bang pha\u0301i (").append(maxMembers)
                    .append("ng\u01b0\u01a1\u0300i )").toString();
        }
        Draw.paintTitle(s, graphics);
        Draw.paintSoftKeys((byte) 2, (byte) 1, graphics);
        if (screen.menu != null) {
            screen.menu.paint(graphics);
        }
        if (super.state != 6) {
            // Page info is skipped only in state 6. It sits 25 pixels above the soft-key bar; for
            // example, with a softKeyHeight of 20 its y is 320 - 20 - 24 - 1 = 275.
            Draw.paintPageInfo(graphics, super.targetId, super.listCount, 120, 320 - Config.softKeyHeight - 24 - 1, false);
        }
        // States 1, 3 and 7 draw their choice menu only once it exists. State 10 paints the detail
        // rows over the list, and states 4, 5 and 9 hand painting to their own painter.
        switch (super.state) {
            case 0:
            case 8:
                Draw.paintHint("Phi\u0301m 0 ki\u00ea\u0309m tra", graphics);
                return;
            case 1:
            case 3:
            case 7:
                if (choiceMenu != null) {
                    choiceMenu.paint(graphics);
                    return;
                }
                break;
            case 4:
                paintNews(graphics);
                return;
            case 5:
                screen.paint(graphics);
                return;
            case 9:
                screen.paintText(graphics);
                return;
            case 10:
                paintDetails(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Creation form with two rows: row 0 edits inputText in a wide field and row 1 edits
     * ownerName in a 40-pixel field. choice selects the highlighted row.
     */
    public final void paintGuildInfo(Graphics graphics) {
        Draw.paintTitle("L\u00e2\u0323p bang", graphics);
        // The first row sits at y 43, and each row adds lineHeight + 8. For example, with
        // lineHeight 14 the rows sit at 43 and 65, the loop ends at 87, and the wrapped note below
        // is drawn at 97.
        int y = 43;
        for (int row = 0; row < infoLabels.length; row++) {
            // The row fill colour is set before the highlight check; drawLabel and drawTextBox
            // apply their own colours afterwards.
            graphics.setColor(4934475);
            if (row == choice) {
                graphics.fillRect(13, y - 2, 214, Config.lineHeight + 5);
            }
            Draw.drawLabel(infoLabels[row], 13, y, Config.font, -1, Palette.labelColor, graphics);
            int width;
            String s;
            // Row 0 shows the inherited inputText in a wide box. Row 1 shows ownerName in a
            // 40-pixel box.
            if (row == 0) {
                width = Config.textFieldWidth - 15;
                s = super.inputText;
            } else {
                width = 40;
                s = ownerName;
            }
            Draw.drawTextBox(graphics, s, 50, y - 2, width, Config.lineHeight + 4, 0, 3);
            y += Config.lineHeight + 8;
        }
        String s;
        Draw.drawWrappedText(s = new StringBuffer()
                .append("T\u00ean bang nhi\u00ea\u0300u nh\u00e2\u0301t 6 ch\u01b0\u0303, l\u00e2\u0323p gia t\u00f4\u0323c c\u00e2\u0300n")
                .append(5000)
                .append("Va\u0300ng, ba\u0323n xa\u0301c nh\u00e2\u0323n l\u00e2\u0323p bang?").toString(),
                20, y + 10, 14202742, graphics);
        Draw.paintSoftKeys((byte) 23, (byte) 1, graphics);
        Draw.paintHint("Phi\u0301m # s\u01b0\u0309a", graphics);
    }

    /**
     * Keys for the upgrade panel. The right soft key (-7) clears the data and leaves through
     * resetToMain; -6 and -5 send command 226 with false. Other keys are ignored.
     */
    public final void handleMenuKey(int i) {
        int key = i;
        switch (key) {
            case -7:
                this.resetToMain();
                break;
            case -6:
            case -5:
                this.sendToggle(false);
                return;
            default:
                break;
        }
    }

    /**
     * Dispatches a key by state. Across states, -7 backs out, -5 and -6 confirm, -1 and -2 move an
     * index down or up by one, and -3 and -4 change the page.
     */
    public final void handleKey(int i) {
        outer: switch (super.state) {
            case 0:
            case 8: {
                int key = i;
                GuildScreen2 guild = this;
                // The key must reach the panel before the selected row is read back, or
                // selectedIndex would lag one key behind.
                screen.menu.process(key);
                guild.selectedIndex = guild.screen.getCostItem(0).getSelectedRow();
                switch (key) {
                    // Going back resets the row and the page. In leader mode it returns to the
                    // merchant slots; otherwise it clears the data and goes to the main screen.
                    case -7:
                        guild.selectedIndex = 0;
                        guild.targetId = 0;
                        if (guild.isLeader) {
                            guild.showMerchantList();
                            break outer;
                        }
                        guild.resetToMain();
                        break outer;
                    case -6:
                    case -5:
                        // Ignored when the list is empty. In leader mode it sends command 541,
                        // pairing the chosen slot (selectedMemberId) with this row's memberId;
                        // otherwise it opens the guild menu.
                        if (!guild.isListEmpty()) {
                            if (guild.isLeader) {
                                guild.sendSetAccept(false);
                                break outer;
                            }
                            guild.showGuildMenu();
                            break outer;
                        }
                        break;
                    case -4:
                    case -3:
                        // changePage returns true only when the page moved. The new page is then
                        // requested with command 537, which carries targetId.
                        if (guild.changePage(key)) {
                            guild.sendJoinBattle();
                            break outer;
                        }
                        break;
                    // 48 is the character code of the 0 key, which the hint in states 0 and 8
                    // names. In leader mode it shows the row's details; otherwise it sends an
                    // invite by the row's name and member id.
                    case 48:
                        if (!guild.isListEmpty()) {
                            if (guild.isLeader) {
                                guild.state = 10;
                                // getMerchant casts the entry to GuildMemberRow, which is the type
                                // readMemberList stores.
                                GuildMember detail = guild.getMerchant(guild.selectedIndex);
                                // classIndex and position index Actions.schoolNames and
                                // Actions.positionNames, so they must lie within those arrays.
                                guild.detailRows = new String[][]{
                                        {"T\u00ean", detail.name},
                                        {"C\u00e2\u0301p", String.valueOf(detail.level)},
                                        {"M\u00f4n pha\u0301i", Actions.schoolNames[detail.classIndex]},
                                        {"Ch\u01b0\u0301c vu\u0323", Actions.positionNames[detail.position]},
                                        {"C\u00f4\u0301ng hi\u00ea\u0301n", String.valueOf(detail.contribution)},
                                        {"Ba\u0323n \u0111\u01a1\u0300i", detail.spouse},
                                        {"Online tu\u00e2\u0300n na\u0300y",
                                                new StringBuffer().append(detail.onlineTime).append("Gi\u01a1\u0300").toString()}
                                };
                                break outer;
                            }
                            guild.session.sendInviteByName(guild.getEntry(guild.selectedIndex).name,
                                    guild.getEntry(guild.selectedIndex).memberId);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 1: {
                int key = i;
                GuildScreen2 guild = this;
                // getSelection returns -1 while nothing is chosen and -2 on cancel, which goes
                // back to state 0; any other value indexes menuActions. reset runs after each key
                // so that a choice acts only once.
                if (choiceMenu != null) {
                    guild.choiceMenu.handleKey(key);
                    byte selection;
                    if ((selection = guild.choiceMenu.getSelection()) != -1) {
                        if (selection != -2) {
                            if (guild.isListEmpty()) {
                                return;
                            }
                            byte action;
                            switch (action = menuActions[selection]) {
                                case 0:
                                    // Opens input dialog 12. An empty member list has already
                                    // returned before any action runs.
                                    guild.screen.openDialog(12, false, null, 0);
                                    break;
                                case 1:
                                    guild.openWhisper(guild.selectedIndex);
                                    break;
                                case 2: {
                                    String name = guild.getEntry(guild.selectedIndex).name;
                                    // Stops the player from sending an invite to their own name.
                                    if (((PlayerStats) guild.player).name.equals(name)) {
                                        guild.showMessage("Kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i ba\u0309n th\u00e2n t\u00f4\u0309 \u0111\u00f4\u0323i!");
                                        break;
                                    }
                                    guild.session.sendNewTitle(name);
                                    break;
                                }
                                case 3:
                                    guild.session.sendFriendRequest(true, guild.getEntry(guild.selectedIndex).name);
                                    break;
                                case 4:
                                    // Setting pendingAction to 0 makes the back key in the details
                                    // view (state 4) return to this guild menu. Command 252 then
                                    // carries whether the shown guild is the player's own, plus
                                    // its id.
                                    guild.pendingAction = 0;
                                    guild.sendChangeName();
                                    break;
                                case 5:
                                    // Sends command 99 with the current page.
                                    guild.sendLeave();
                                    break;
                                case 6:
                                    // Sends the empty command 540. readSetResult and
                                    // readDeleteMerchant send it again when their refresh byte is
                                    // 1.
                                    guild.sendDonate();
                                    break;
                                case 7:
                                    // The confirm carries 105, the same command that sendQuitGuild
                                    // sends.
                                    guild.confirm("Ba\u0323n xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n r\u01a1\u0300i?", 105);
                                    break;
                                case 8:
                                    guild.state = 0;
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            guild.state = 0;
                        }
                    }
                    guild.choiceMenu.reset();
                }
                return;
            }
            // In the family list, back drops members and rebuilds the member table (state 0 or 8);
            // showGuildMenu then replaces that state with 1, so the guild menu opens over the
            // fresh table.
            case 2: {
                int key = i;
                GuildScreen2 guild = this;
                screen.menu.process(key);
                guild.selectedIndex = guild.screen.getCostItem(0).getSelectedRow();
                switch (key) {
                    case -7:
                        guild.selectedIndex = 0;
                        guild.targetId = 0;
                        guild.members = null;
                        guild.showMemberList();
                        guild.showGuildMenu();
                        break outer;
                    case -6:
                    case -5:
                        // The family menu opens only when at least one family is loaded.
                        if (guild.members != null && guild.members.size() > 0) {
                            EditorCursor cursor = guild;
                            guild.state = 3;
                            cursor.choiceMenu = new ChoiceMenu(memberMenuItems);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 3: {
                int key = i;
                GuildScreen2 guild = this;
                choiceMenu.handleKey(key);
                byte selection;
                // Cancel (-2) returns to the family list and drops the menu. Any other selection
                // first reads the row again from the panel's current component, so the action uses
                // the row that is on screen.
                if ((selection = guild.choiceMenu.getSelection()) != -1) {
                    if (selection == -2) {
                        guild.state = 2;
                        guild.choiceMenu = null;
                        break;
                    }
                    guild.selectedIndex = ((Candidate) guild.screen.menu.getComponent(guild.screen.menu.getCurrentIndex()))
                            .getSelectedRow();
                    switch (confirmActions[selection]) {
                        case 0:
                            // Marks a pending back on the item panel before it sends an invite
                            // carrying the family's id.
                            guild.session.itemPanel.markBackPending(true);
                            guild.session.itemPanel.sendInvite(guild.getMember(guild.selectedIndex).id);
                            break outer;
                        case 1:
                            // The confirm carries 102, the command that leaveGuild sends for the
                            // same selected family.
                            guild.confirm("Ba\u0323n xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n tru\u0323c xu\u00e2\u0301t kh\u00f4ng?", 102);
                            break outer;
                        case 2:
                            // Sends command 276 with confirmed set to false. onOpenMember sends
                            // the same id with true, and readJoinResult shows a confirm carrying
                            // 276 when its first flag is false.
                            guild.sendAbdicate(guild.getMember(guild.selectedIndex).id, false);
                            break outer;
                        case 3:
                            guild.state = 1;
                            guild.choiceMenu = new ChoiceMenu(guildMenuItems);
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 4: {
                int key = i;
                GuildScreen2 guild = this;
                // While the text dialog is open, -7 closes it and resets the line cursor. -2 and
                // -1 move GameScreen.actionCount2 one step within session.menuItems, from 0 to
                // size - 1.
                if (screen.dialogOpen) {
                    switch (key) {
                        case -7:
                            GameScreen.actionCount2 = 0;
                            guild.screen.dialogOpen = false;
                            break outer;
                        case -2:
                            if (GameScreen.actionCount2 < guild.session.menuItems.size() - 1) {
                                GameScreen.actionCount2++;
                                break;
                            }
                            break outer;
                        case -1:
                            if (GameScreen.actionCount2 > 0) {
                                GameScreen.actionCount2--;
                                break;
                            }
                            break outer;
                        default:
                            break outer;
                    }
                } else {
                    switch (key) {
                        case -7:
                            guild.rowIndex = 0;
                            guild.detailRows = null;
                            switch (guild.pendingAction) {
                                case 0:
                                    guild.state = 1;
                                    break;
                                case 1:
                                    guild.clearGuildData();
                                    guild.screen.setCursor((short) 137);
                                    break;
                                case 2:
                                    guild.clearGuildData();
                                    guild.screen.setCursor((short) 161);
                                    break;
                                default:
                                    break;
                            }
                            break outer;
                        case -6:
                        case -5:
                            // Only a player whose guild id matches the shown guild and whose rank
                            // is 0 opens news dialog 10. Other ranks of that guild get a
                            // no-permission message, and other players get nothing.
                            if (guild.isGuildOwner()) {
                                if (guild.isGuildOwner() && 0 == guild.player.guildRank) {
                                    guild.screen.openDialog(10, false, null, 0);
                                    break outer;
                                }
                                guild.showMessage("Ba\u0323n kh\u00f4ng co\u0301 quy\u00ea\u0300n s\u01b0\u0309a tin nh\u0103\u0301n bang");
                            }
                            break;
                        case -2:
                            // Down goes through the detail rows first and then the news pages. Up
                            // goes back through the pages first and then the rows. detailRows must
                            // be non-null here, as readGuildDetails sets it before it enters state
                            // 4.
                            if (guild.rowIndex < guild.detailRows.length - 1) {
                                guild.rowIndex++;
                                break outer;
                            }
                            if (guild.pages != null && guild.pageIndex < guild.pages.length - 1) {
                                guild.pageIndex++;
                                break outer;
                            }
                            break;
                        case -1:
                            if (guild.pageIndex > 0) {
                                guild.pageIndex--;
                                break outer;
                            }
                            if (guild.rowIndex > 0) {
                                guild.rowIndex--;
                                break outer;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            // The key is passed to screen first. -7, -6 and -5 then leave the dialog for the
            // member list.
            case 5:
                screen.handleKey(i);
                if (-7 != i && -6 != i && -5 != i) {
                    break;
                }
                showMemberList();
                return;
            case 6: {
                int key = i;
                GuildScreen2 guild = this;
                screen.menu.process(key);
                guild.selectedIndex = guild.screen.getCostItem(0).getSelectedRow();
                switch (key) {
                    // Back from the slot list leaves leader mode, so showMemberList builds the
                    // plain member list in state 0.
                    case -7:
                        guild.selectedIndex = 0;
                        guild.isLeader = false;
                        guild.showMemberList();
                        break outer;
                    case -6:
                    case -5:
                        // Opens the merchant menu for the highlighted slot. -3 and -4 are consumed
                        // without paging.
                        guild.showMerchantMenu();
                        break;
                    case -4:
                    case -3:
                        break outer;
                    default:
                        break;
                }
                return;
            }
            case 7: {
                int key = i;
                GuildScreen2 guild = this;
                if (choiceMenu != null) {
                    guild.choiceMenu.handleKey(key);
                    byte selection;
                    // -3 comes from an item the menu treats as not allowed and shows a
                    // no-permission message. -2 closes the menu and falls through to state 6. -1
                    // means nothing was chosen yet.
                    choiceSwitch: switch (selection = guild.choiceMenu.getSelection()) {
                        case -3:
                            guild.showMessage("Ba\u0323n kh\u00f4ng co\u0301 quy\u00ea\u0300n!");
                            break outer;
                        case -2:
                            guild.choiceMenu.close();
                            guild.choiceMenu = null;
                            break;
                        case -1:
                            break outer;
                        default:
                            switch (deleteActions[selection]) {
                                case 0:
                                    // Enters leader mode and records the slot's merchant id, or -1
                                    // when selectedIndex is past merchantCount. For example, with
                                    // merchantCount 2 and row 3, the id is -1. The member page
                                    // request that follows comes back through readMemberList,
                                    // which calls showMemberList and lands in state 8.
                                    guild.isLeader = true;
                                    if (guild.selectedIndex < guild.merchantCount) {
                                        guild.selectedMemberId = guild.merchantIds[guild.selectedIndex];
                                    } else {
                                        guild.selectedMemberId = -1;
                                    }
                                    guild.sendJoinBattle();
                                    break;
                                case 1:
                                    // The confirm carries 542, the command that sendDeleteMerchant
                                    // sends with merchantIds[selectedIndex].
                                    guild.confirm("Xa\u0301c nh\u00e2\u0323n xoa\u0301 kh\u00f4ng?", 542);
                                    break;
                                case 2:
                                    guild.openWhisper(guild.selectedIndex);
                                    break;
                                case 3: {
                                    String name = guild.getEntry(guild.selectedIndex).name;
                                    if (((PlayerStats) guild.player).name.equals(name)) {
                                        guild.showMessage("Kh\u00f4ng th\u00ea\u0309 m\u01a1\u0300i ba\u0309n th\u00e2n t\u00f4\u0309 \u0111\u00f4\u0323i!");
                                        break;
                                    }
                                    guild.session.sendNewTitle(name);
                                    break;
                                }
                                case 4:
                                    // Starts the merchant event view at page 0 and requests it
                                    // with command 543.
                                    guild.menuIndex = 0;
                                    guild.sendSelectOption();
                                    break;
                                case 8:
                                    break choiceSwitch;
                                default:
                                    return;
                            }
                            break outer;
                    }
                    // Reached only after a cancel, which closes the menu and returns to the
                    // merchant slot list.
                    guild.state = 6;
                }
                return;
            }
            case 9: {
                int key = i;
                GuildScreen2 guild = this;
                // Back and confirm return to the merchant menu state. -4 and -3 step through the
                // pages with wrap-around: with eventCount 3, right from page 2 gives 0, and left
                // from page 0 gives 2. Paging is skipped when there is only one page. Other keys
                // go to screen.updateText.
                switch (key) {
                    case -7:
                    case -6:
                    case -5:
                        guild.state = 7;
                        break outer;
                    case -4:
                        if (guild.eventCount > 1) {
                            byte newIndex;
                            if (guild.menuIndex < guild.eventCount - 1) {
                                newIndex = (byte) (guild.menuIndex + 1);
                            } else {
                                newIndex = 0;
                            }
                            guild.menuIndex = newIndex;
                            guild.sendSelectOption();
                            break outer;
                        }
                        break;
                    case -3:
                        if (guild.eventCount > 1) {
                            int newIndex;
                            if (guild.menuIndex > 0) {
                                newIndex = guild.menuIndex - 1;
                            } else {
                                newIndex = guild.eventCount - 1;
                            }
                            guild.menuIndex = (byte) newIndex;
                            guild.sendSelectOption();
                            break outer;
                        }
                        break;
                    default:
                        guild.screen.updateText();
                        break;
                }
                return;
            }
            case 10: {
                int key = i;
                switch (key) {
                    // Back from a member's details returns to the leader-mode list (state 8).
                    // Every other key is ignored.
                    case -7:
                        this.state = 8;
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keys for the creation form. Back resets the row and goes to screen 18. Up and down flip the
     * row. '#' (35) or an incomplete confirm opens editor dialog 13 for row 0 or 14 for row 1.
     */
    public final void handleOptionKey(int i) {
        switch (i) {
            case -7:
                choice = 0;
                changeScreen((short) 18);
                return;
            case -6:
            case -5:
                // Command 96 is sent only when both the name and the owner field are non-empty. It
                // carries the name, then the owner, and the data is cleared through resetToMain
                // straight after the send.
                if (!StringUtil.isEmpty(super.inputText) && !StringUtil.isEmpty(this.ownerName)) {
                    String name = super.inputText;
                    String owner = this.ownerName;
                    String s = name;
                    EditorCursor cursor = this;
                    setWaitState(GameSession.stateReady);
                    cursor.outPacket.reset();
                    cursor.outPacket.writeString(s);
                    cursor.outPacket.writeString(owner);
                    cursor.session.connection2.send(96, cursor.outPacket.toByteArray());
                    resetToMain();
                    return;
                }
                if (choice == 0) {
                    screen.openDialog(13, false, null, 0);
                    return;
                }
                if (choice == 1) {
                    screen.openDialog(14, false, null, 0);
                    return;
                }
                break;
            case -2:
            case -1:
                choice = (choice == 0) ? 1 : 0;
                return;
            case 35:
                if (choice == 0) {
                    screen.openDialog(13, false, null, 0);
                    return;
                }
                if (choice == 1) {
                    screen.openDialog(14, false, null, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The reply always starts with a result byte, an int, a message, an int, a string that is
     * skipped, and the motto. Result 1 shows the message and adds one family. Result 0 only shows
     * the message. Any other value shows an invite prompt with both ints and code 98, which is the
     * command sendInviteReply sends.
     */
    public final void readMemberEntry() {
        byte result = reader.readByte();
        int arg1 = reader.readInt();
        String s = reader.readString();
        int arg2 = reader.readInt();
        reader.readString();
        guildMotto = reader.readString();
        switch (result) {
            case 1:
                session.messageBox.show(s);
                Member member;
                (member = new Member()).id = reader.readInt();
                member.level = reader.readByte();
                member.memberCount = reader.readByte();
                member.name = reader.readString();
                if (members != null) {
                    members.addElement(member);
                    return;
                }
                break;
            case 0:
                session.messageBox.show(s);
                break;
            default:
                session.messageBox.showInvite(s, arg1, arg2, 98);
                break;
        }
    }

    /**
     * On success it reads the name, level, member count, funds and upkeep, in that order. On
     * failure it reads only a message and shows it.
     */
    public final void readGuildInfo() {
        setWaitState(GameSession.MODE_WAIT);
        if (reader.readBoolean()) {
            guildName = reader.readString();
            super.guildLevel = reader.readByte();
            memberCount = reader.readShort();
            super.guildFunds = reader.readInt();
            maintenanceCost = reader.readInt();
            return;
        }
        showMessage(reader.readString());
    }

    /**
     * A first flag of false shows the server's text as a confirm carrying 276. A second flag of
     * false shows the server's text. Otherwise a fixed success message is shown.
     */
    public final void readJoinResult() {
        setWaitState(GameSession.MODE_WAIT);
        if (!reader.readBoolean()) {
            session.messageBox.showConfirm(reader.readString(), 276);
            return;
        }
        if (!reader.readBoolean()) {
            showMessage(reader.readString());
            return;
        }
        showMessage("Chuy\u00ea\u0309n vi\u0323 tha\u0300nh c\u00f4ng");
    }

    /**
     * A count byte of 1 or more reads a header followed by that many rows. Zero or a negative
     * byte, the only cases where count > 0 is false, shows a no-guild message instead. The
     * player's own guild name, rank and symbol are copied in only when this guild is the player's.
     */
    public final void readMemberList() {
        byte count = reader.readByte();
        setMode((byte) 0);
        if (count > 0) {
            memberCount = (short) count;
            guildId = reader.readInt();
            byte rank = reader.readByte();
            guildName = reader.readString();
            guildMotto = reader.readString();
            leaderName = reader.readString();
            mainClan = reader.readString();
            super.listCount = reader.readByte();
            if (isGuildOwner()) {
                player.guildName = guildName;
                player.guildRank = rank;
                player.guildSymbol = guildMotto;
            }
            this.memberInfos = null;
            // The row list is replaced as a whole on each reply; its capacity is the row count.
            this.memberInfos = new Vector<>(count);
            for (int i = 0; i < count; i++) {
                Vector entries = this.memberInfos;
                GuildMemberRow row = new GuildMemberRow();
                this.readEntry(row);
                // An int sits between each row's entry fields and its family name. It is read and
                // discarded so that the family name is read from the right place.
                this.reader.readInt();
                row.familyName = this.reader.readString();
                entries.addElement(row);
            }
            // In leader mode the table is rebuilt at once. Otherwise a page request sent through
            // sendJoinBattle, which sets refreshPending, only restores the wait state.
            if (isLeader) {
                showMemberList();
                return;
            }
            if (this.refreshPending) {
                setWaitState(GameSession.MODE_WAIT);
                return;
            }
        } else {
            showMessage("Ba\u0323n kh\u00f4ng co\u0301 bang");
        }
    }

    /**
     * Two flags are read. If accepted and not yet disbanded, it asks again with code 103 (the
     * command sendDisband uses). If accepted and disbanded, it clears the player's guild. If not
     * accepted, a message string follows and is shown.
     */
    public final void readDisband() {
        setWaitState(GameSession.MODE_WAIT);
        boolean accepted = reader.readBoolean();
        boolean disbanded = reader.readBoolean();
        if (accepted) {
            if (!disbanded) {
                confirm("Ba\u0323n xa\u0301c nh\u00e2\u0323n mu\u00f4\u0301n gia\u0309i ta\u0301n bang?", 103);
                return;
            }
            showMessage("Bang \u0111a\u0303 gia\u0309i ta\u0301n");
            clearPlayerGuild();
            return;
        }
        showMessage(reader.readString());
    }

    /**
     * On success it reads nine fields in a fixed order, builds eight label/value detail rows, and
     * switches to state 4. On failure it resets the mode and shows the server's message.
     */
    public final void readGuildDetails() {
        setWaitState(GameSession.MODE_WAIT);
        if (reader.readBoolean()) {
            guildName = reader.readString();
            guildMotto = reader.readString();
            mainClan = session.reader.readString();
            leaderName = reader.readString();
            // maxMembers is read from a single byte, so it holds -128 to 127.
            maxMembers = (short) reader.readByte();
            super.guildLevel = reader.readByte();
            super.guildFunds = reader.readInt();
            maintenanceCost = reader.readInt();
            guildNews = reader.readString();
            detailRows = new String[][]{{"T\u00ean bang", guildName}, {"D\u00e2\u0301u hi\u00ea\u0323u bang", guildMotto},
                    {"Gia t\u00f4\u0323c ha\u0323t nh\u00e2n", mainClan}, {"Bang chu\u0309 bang", leaderName},
                    {"C\u00e2\u0301p bang", new StringBuffer().append(super.guildLevel).append("C\u00e2\u0301p").toString()},
                    {"Bang pha\u0301i gia t\u00f4\u0323c",
                            new StringBuffer().append(maxMembers).append("Ca\u0301i").toString()},
                    {"Kinh phi\u0301 bang", String.valueOf(super.guildFunds)},
                    {"Kinh phi\u0301 ba\u0309o tri\u0300", String.valueOf(maintenanceCost)}};
            super.state = 4;
            return;
        }
        setMode((byte) 0);
        showMessage(reader.readString());
    }

    /**
     * The wait state is left as it is. A failure shows the server's text and success shows a fixed
     * message.
     */
    public final void readNewsSent() {
        if (!reader.readBoolean()) {
            showMessage(reader.readString());
            return;
        }
        showMessage("Tin m\u01a1\u0300i \u0111a\u0303 g\u01b0\u0309i");
    }

    /**
     * On success it shows a message and then asks again for the current page with command 99.
     */
    public final void readDeleteResult() {
        setWaitState(GameSession.MODE_WAIT);
        if (!reader.readBoolean()) {
            showMessage(reader.readString());
            return;
        }
        showMessage("Xoa\u0301 tha\u0300nh c\u00f4ng");
        sendLeave();
    }

    /**
     * On success, command 107 is sent again. On failure a second flag picks a confirm carrying 226
     * (the code sendToggle sends) or a plain message.
     */
    public final void readUpgradeResult() {
        // The mode is reset before the result flag is read, so the screen leaves its waiting mode
        // whatever the outcome.
        setMode((byte) 0);
        if (reader.readBoolean()) {
            showMessage("Th\u0103ng c\u00e2\u0301p bang tha\u0300nh c\u00f4ng!");
            sendUpgrade();
            return;
        }
        if (!reader.readBoolean()) {
            confirm(reader.readString(), 226);
            return;
        }
        showMessage(reader.readString());
    }

    /**
     * A count of 0 or less changes nothing except the mode. Otherwise the families are read again
     * and the family table (state 2) is rebuilt from layout commList3. Its three headers match the
     * column order of buildFamilyRows.
     */
    public final void readFamilyList() {
        byte count = reader.readByte();
        setMode((byte) 0);
        if (count > 0) {
            // The wait state is set only when a family list already existed; members is not null
            // after construction.
            if (members != null) {
                setWaitState(GameSession.MODE_WAIT);
            }
            members = null;
            members = new Vector<>();
            for (int i = 0; i < count; i++) {
                Member member;
                (member = new Member()).id = reader.readInt();
                member.level = reader.readByte();
                member.memberCount = reader.readByte();
                member.name = reader.readString();
                members.addElement(member);
            }
            GuildScreen2 guild = this;
            super.state = 2;
            guild.screen.menu = new ListPanel();
            guild.screen.menu.load("/data/ui/commList3.bin");
            Candidate table = guild.screen.getCostItem(guild.screen.menu.tableIndex);
            String[][] rows = guild.buildFamilyRows();
            table.setHeaders(new String[]{"T\u00ean", "S\u00f4\u0301 ng\u01b0\u01a1\u0300i", "C\u00e2\u0301p"});
            table.setData(null, rows, null, null);
            guild.screen.menu.process(((ListComponent) table).layoutId);
            guild.screen.menu.focusMode = 2;
        }
    }

    /**
     * A guild id below 1 means no guild, which clearPlayerGuild also writes as 0. The trailing int
     * is the player's family (0: none), which the family screen's checks read.
     */
    public final void readPlayerGuild() {
        // The five reads follow the reply's field order; clanId comes last.
        player.guildId = session.reader.readInt();
        player.guildName = session.reader.readString();
        player.guildSymbol = session.reader.readString();
        player.guildRank = session.reader.readByte();
        player.clanId = session.reader.readInt();
        if (player.guildId < 1) {
            clearPlayerGuild();
        }
    }

    /**
     * On success it reads the new guild's id, name and motto, then the player's gold as a long.
     * The gold is narrowed to int, so only its low 32 bits are kept. The player is then attached
     * to the new guild and the screen moves to 18. On failure the server's message is shown.
     */
    public final void readCreateResult() {
        setWaitState(GameSession.MODE_WAIT);
        if (reader.readBoolean()) {
            guildId = reader.readInt();
            guildName = reader.readString();
            guildMotto = reader.readString();
            player.gold = (int) reader.readLong();
            player.guildId = guildId;
            player.guildSymbol = guildMotto;
            showMessage("L\u00e2\u0323p tha\u0300nh c\u00f4ng!");
            changeScreen((short) 18);
            return;
        }
        showMessage(reader.readString());
    }

    /**
     * On success it clears the player's guild, switches to screen 11 and shows a message. On
     * failure only the server's text is shown.
     */
    public final void readLeaveResult() {
        setMode((byte) 0);
        if (!reader.readBoolean()) {
            showMessage(reader.readString());
            return;
        }
        clearPlayerGuild();
        screen.switchTo((short) 11, false);
        showMessage("R\u01a1\u0300i bang tha\u0300nh c\u00f4ng");
    }

    /**
     * Only success shows a message; a false flag shows nothing.
     */
    public final void readSaveNews() {
        setMode((byte) 0);
        if (reader.readBoolean()) {
            showMessage("L\u01b0u tin tha\u0300nh c\u00f4ng!");
        }
    }

    /**
     * Runs the inherited cleanup first, then drops this screen's own guild, merchant and event
     * data.
     */
    public final void dispose() {
        super.dispose();
        clearGuildData();
    }

    /**
     * The packet order is accept, inviter, then guild, which differs from the parameter order.
     * Before the send, the player's guild id and symbol are set from the invite whether accept is
     * true or false.
     */
    public final boolean sendInviteReply(boolean accept, int invitedGuildId, int inviterId) {
        outPacket.reset();
        outPacket.writeBoolean(accept);
        outPacket.writeInt(inviterId);
        outPacket.writeInt(invitedGuildId);
        player.guildId = invitedGuildId;
        player.guildSymbol = guildMotto;
        return session.connection2.send(98, outPacket.toByteArray());
    }

    /**
     * The canvas's player menu action 10 ("Kiểm tra"). None of its action layouts holds action 10,
     * so no key reaches this call, and no piece has a request that looks a player up by name: it
     * shows nothing.
     */
    public final void show(String name) {
    }

    /**
     * Invites a family into the guild by its leader's name (guild menu 0, input form 12): command
     * 104 [str name], sent without a wait like the news (97). The answer comes back as 98
     * (readMemberEntry), which adds the family on success.
     */
    public final boolean invitePlayer(String name) {
        outPacket.reset();
        outPacket.writeString(name);
        return session.connection2.send(104, outPacket.toByteArray());
    }

    /**
     * Command 107 has no body. readUpgradeResult sends it again after a successful upgrade.
     */
    public final boolean sendUpgrade() {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        return session.connection2.send(107, outPacket.toByteArray());
    }

    /**
     * Requests member page targetId with command 537. refreshPending tells readMemberList that
     * this reply is a page refresh.
     */
    public final boolean sendJoinBattle() {
        refreshPending = true;
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeByte((byte) super.targetId);
        return session.connection2.send(537, outPacket.toByteArray());
    }

    /**
     * Command 103 carries one flag. readDisband asks again with the same code when the server has
     * accepted but not yet disbanded.
     */
    public final boolean sendDisband(boolean confirmed) {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeBoolean(confirmed);
        return session.connection2.send(103, outPacket.toByteArray());
    }

    /**
     * Command 252 carries whether the shown guild is the player's own, and its id.
     */
    public final boolean sendChangeName() {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeBoolean(isGuildOwner());
        outPacket.writeInt(guildId);
        return session.connection2.send(252, outPacket.toByteArray());
    }

    /**
     * Sends the news with a false flag through connection2, reusing the shared outPacket.
     * sendNewsNow sends the same command with a true flag.
     */
    public final boolean sendNews(String s) {
        outPacket.reset();
        outPacket.writeBoolean(false);
        outPacket.writeString(s);
        return session.connection2.send(97, outPacket.toByteArray());
    }

    /**
     * Builds its own PacketBuffer and sends through session.sendPacket, so the shared outPacket is
     * left untouched.
     */
    public final void sendNewsNow(String s) {
        PacketBuffer writer;
        (writer = new PacketBuffer()).reset();
        writer.writeBoolean(true);
        writer.writeString(s);
        session.sendPacket(97, writer.toByteArray());
    }

    /**
     * Command 226 carries one flag. handleMenuKey sends false, and readUpgradeResult's confirm
     * carries the same code.
     */
    public final boolean sendToggle(boolean enabled) {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeBoolean(enabled);
        return session.connection2.send(226, outPacket.toByteArray());
    }

    /**
     * Command 99 carries the current page as a byte, so pages above 127 wrap when cast.
     */
    private boolean sendLeave() {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeByte((byte) super.targetId);
        return session.connection2.send(99, outPacket.toByteArray());
    }

    /**
     * Command 105 has no body; guild menu action 7 confirms with this code first.
     */
    public final boolean sendQuitGuild() {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        return session.connection2.send(105, outPacket.toByteArray());
    }

    /**
     * Sends the player's guild id and guildNews with command 254, using a separate buffer like
     * sendNewsNow.
     */
    public final void sendGuildNotice() {
        PacketBuffer writer;
        (writer = new PacketBuffer()).reset();
        writer.writeInt(player.guildId);
        writer.writeString(guildNews);
        session.sendPacket(254, writer.toByteArray());
    }

    /**
     * Builds one row per family with the columns name, count, level. members must be non-null.
     */
    private String[][] buildFamilyRows() {
        int size;
        String[][] rows = new String[size = members.size()][3];
        for (int i = 0; i < size; i++) {
            Member member = (Member) members.elementAt(i);
            rows[i][0] = member.name;
            rows[i][1] = String.valueOf(member.memberCount);
            rows[i][2] = String.valueOf(member.level);
        }
        return rows;
    }

    /**
     * Casts the inherited getEntry result to GuildMemberRow, the row type that readMemberList puts
     * into memberInfos.
     */
    private GuildMemberRow getMerchant(int i) {
        return (GuildMemberRow) getEntry(i);
    }

    /**
     * Casts the family at position i; i must be below members.size().
     */
    private Member getMember(int i) {
        return (Member) members.elementAt(i);
    }

    private void showGuildMenu() {
        super.state = 1;
        choiceMenu = new ChoiceMenu(guildMenuItems);
    }

    /**
     * Command 276 carries a family id and whether the action is confirmed.
     */
    private boolean sendAbdicate(int memberId, boolean confirmed) {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeInt(memberId);
        outPacket.writeBoolean(confirmed);
        return session.connection2.send(276, outPacket.toByteArray());
    }

    /**
     * Clears the guild data first, then goes to screen 11 when the shown guild is the player's, or
     * screen 10 otherwise.
     */
    private void resetToMain() {
        clearGuildData();
        if (isGuildOwner()) {
            changeScreen((short) 11);
            return;
        }
        changeScreen((short) 10);
    }

    /**
     * Runs the inherited clear, then nulls this screen's text fields and family list and both
     * groups of parallel arrays.
     */
    protected final void clearGuildData() {
        super.clearGuildData();
        guildMotto = null;
        ownerName = null;
        mainClan = null;
        members = null;
        clearMerchantData();
        clearEventData();
    }

    /**
     * Guild id 0 and rank -1 mark a player with no guild. readPlayerGuild also sends an id below 1
     * here.
     */
    private void clearPlayerGuild() {
        player.guildId = 0;
        player.guildRank = -1;
        player.guildSymbol = "";
        clearGuildData();
    }

    /**
     * Sets state 8 in leader mode and 0 otherwise, then loads a fresh panel from commList4. With
     * an empty list it returns before setting headers or data, so the table stays as the layout
     * loaded it.
     */
    protected final void showMemberList() {
        if (isLeader) {
            super.state = 8;
        } else {
            super.state = 0;
        }
        screen.menu = new ListPanel();
        screen.menu.load("/data/ui/commList4.bin");
        Candidate table = screen.getCostItem(screen.menu.tableIndex);
        String[][] rows;
        if (isListEmpty()) {
            rows = null;
        } else {
            int size;
            String[][] built = new String[size = memberInfos.size()][4];
            for (int i = 0; i < size; i++) {
                GuildMemberRow row = getMerchant(i);
                built[i][0] = row.name;
                built[i][1] = String.valueOf(row.level);
                // position indexes Actions.positionShortNames, so the server's value must lie
                // within that array.
                built[i][2] = Actions.positionShortNames[row.position];
                built[i][3] = row.familyName;
            }
            rows = built;
        }
        if (rows == null) {
            return;
        }
        String[] headers = {"T\u00ean", "C\u00e2\u0301p", "Ch\u01b0\u0301c vu\u0323", "Giao t\u00f4\u0323c"};
        int[][] colors = new int[rows.length][table.getColumnCount()];
        for (int i = 0; i < rows.length; i++) {
            for (int column = 0; column < headers.length; column++) {
                // A row's colour depends on its entry's online flag. The colour array has the
                // table's column count, and only the first four columns (the header count) are
                // filled.
                colors[i][column] = getEntry(i).online ? 14327619 : 8947848;
            }
        }
        table.setHeaders(headers);
        table.setData(null, rows, colors, null);
        screen.menu.process(((ListComponent) table).layoutId);
        screen.menu.focusMode = 2;
    }

    /**
     * Sets state 6 and reuses the existing panel when there is one. The table width is split into
     * thirds, with the last column taking the remainder: a width of 230 gives 76, 76 and 78.
     */
    private void showMerchantList() {
        super.state = 6;
        if (screen.menu == null) {
            screen.menu = new ListPanel();
        }
        screen.menu.load("/data/ui/commList3.bin");
        Candidate table;
        short columnWidth = (short) (((ListComponent) (table = screen.getCostItem(screen.menu.getCurrentIndex()))).width / 3);
        table.setColumnWidths(new short[]{columnWidth, columnWidth,
                (short) (((ListComponent) table).width - columnWidth - columnWidth)}, ((ListComponent) table).width);
        String[][] rows;
        // There is one row per slot, not per merchant. Every cell is first filled with a
        // placeholder, and then the first merchantCount rows are filled with real data.
        int[][] colors = new int[(rows = new String[merchantSlots][table.getColumnCount()]).length][table.getColumnCount()];
        String[] headers = {"T\u00ean th\u01b0\u01a1ng nh\u00e2n", "T\u00ean gia t\u00f4\u0323c",
                "Tra\u0323ng tha\u0301i th\u01b0\u01a1ng vi\u0323"};
        for (int i = 0; i < rows.length; i++) {
            for (int column = 0; column < headers.length; column++) {
                rows[i][column] = "--";
            }
        }
        for (int i = 0; i < merchantCount; i++) {
            rows[i][0] = merchantNames[i];
            rows[i][1] = merchantOwners[i];
            rows[i][2] = statusLabels[merchantTypes[i]];
        }
        for (int i = 0; i < rows.length; i++) {
            for (int column = 0; column < headers.length; column++) {
                // Only filled slots whose active flag is set get the highlight colour; every other
                // row uses the grey value.
                colors[i][column] = i < merchantCount && merchantActive[i] ? 14327619 : 8947848;
            }
        }
        table.setHeaders(headers);
        table.setData(null, rows, colors, null);
        screen.menu.process(((ListComponent) table).layoutId);
        screen.menu.focusMode = 2;
    }

    private void showMerchantMenu() {
        super.state = 7;
        this.choiceMenu = new ChoiceMenu(merchantMenuItems);
        // Every item starts at -1, and enabled items get their own index. A filled slot gets items
        // 0 and 1 unless the player is an officer and the slot's type is 0. An empty slot gets
        // items 1 to 3, plus 0 for non-officers. For example, an officer on a filled type-0 slot
        // keeps all five at -1.
        byte[] states = new byte[this.choiceMenu.itemCount];
        for (byte index = 0; index < this.choiceMenu.itemCount; index++) {
            states[index] = -1;
        }
        if (merchantCount >= 1 && merchantCount - 1 >= super.selectedIndex) {
            if (!isGuildOfficer() || merchantTypes[super.selectedIndex] != 0) {
                states[0] = 0;
                states[1] = 1;
            }
        } else {
            if (!isGuildOfficer()) {
                states[0] = 0;
            }
            states[1] = 1;
            states[2] = 2;
            states[3] = 3;
        }
        ChoiceMenu menu = this.choiceMenu;
        menu.itemStates = states;
        session.messageBox.showHint("Bang chu\u0309 ho\u0103\u0323c pho\u0301 bang chu\u0309 co\u0301 quy\u00ea\u0300n thi\u00ea\u0301t l\u00e2\u0323p, \u0111\u00f4\u0300ng th\u01a1\u0300i th\u01b0\u01a1ng nh\u00e2n ch\u01b0a b\u0103\u0301t \u0111\u00e2\u0300u cha\u0323y th\u01b0\u01a1ng");
    }

    /**
     * True when the shown guild is the player's and the rank is 1 or lower; negative ranks pass as
     * well.
     */
    private boolean isGuildOfficer() {
        if (isGuildOwner() && 1 >= player.guildRank) {
            return true;
        }
        return false;
    }

    /**
     * Compares the player's guild id with the id of the guild on screen. It is true for any member
     * of that guild, whatever their rank.
     */
    private boolean isGuildOwner() {
        if (player.guildId == guildId) {
            return true;
        }
        return false;
    }

    /**
     * Command 540 has no body; guild menu action 6 and the refresh paths in readSetResult and
     * readDeleteMerchant send it.
     */
    private boolean sendDonate() {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        return session.connection2.send(540, outPacket.toByteArray());
    }

    /**
     * A result byte of 0 shows the server's message. Otherwise it reads the slot count and
     * merchant count. The arrays are replaced only when the count is positive; with a count of 0
     * the old arrays remain, but merchantCount 0 keeps them from being read.
     */
    public final void readMerchantList() {
        setMode((byte) 0);
        byte result;
        if ((result = reader.readByte()) == 0) {
            showMessage(reader.readString());
            return;
        }
        merchantSlots = reader.readByte();
        byte count = reader.readByte();
        merchantCount = count;
        if (count > 0) {
            clearMerchantData();
            merchantIds = new int[count];
            merchantNames = new String[count];
            merchantOwners = new String[count];
            merchantTypes = new byte[count];
            merchantActive = new boolean[count];
            for (byte index = 0; index < count; index++) {
                merchantIds[index] = reader.readInt();
                merchantNames[index] = reader.readString();
                merchantOwners[index] = reader.readString();
                merchantTypes[index] = reader.readByte();
                merchantActive[index] = reader.readBoolean();
            }
        }
        showMerchantList();
    }

    /**
     * Command 541 carries the slot's merchant id (-1 for an empty slot), the chosen member's
     * memberId and the confirm flag. readSetResult asks again with the same code.
     */
    public final boolean sendSetAccept(boolean confirmed) {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeInt(selectedMemberId);
        outPacket.writeInt(getEntry(super.selectedIndex).memberId);
        outPacket.writeBoolean(confirmed);
        return session.connection2.send(541, outPacket.toByteArray());
    }

    /**
     * Reads a refresh byte, a message and a confirm flag. The flag picks a confirm carrying 541 or
     * a plain message. A refresh byte of 1 then sends 540 again.
     */
    public final void readSetResult() {
        setMode((byte) 0);
        byte refresh = reader.readByte();
        String s = reader.readString();
        boolean needsConfirm;
        if (needsConfirm = reader.readBoolean()) {
            confirm(s, 541);
        } else {
            showMessage(s);
        }
        if (refresh == 1) {
            sendDonate();
        }
    }

    /**
     * Sends the id of the highlighted slot with command 542; selectedIndex must be below
     * merchantCount for merchantIds to hold it.
     */
    public final boolean sendDeleteMerchant() {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeInt(merchantIds[super.selectedIndex]);
        return session.connection2.send(542, outPacket.toByteArray());
    }

    /**
     * Shows the server's message and, when the refresh byte is 1, sends 540 again.
     */
    public final void readDeleteMerchant() {
        setMode((byte) 0);
        byte refresh = reader.readByte();
        showMessage(reader.readString());
        if (refresh == 1) {
            sendDonate();
        }
    }

    /**
     * Command 543 carries the page index and a fixed second byte of 8.
     */
    private boolean sendSelectOption() {
        setWaitState(GameSession.stateReady);
        outPacket.reset();
        outPacket.writeByte(menuIndex);
        outPacket.writeByte((byte) 8);
        return session.connection2.send(543, outPacket.toByteArray());
    }

    /**
     * The first byte is skipped, the second becomes eventCount, and the third is the number of
     * events that follow. A positive count fills the text list (state 9) with a title line, then
     * each event's title and detail in that event's colour, separated by blank lines. Two events
     * give 1 + 4 + 1 = 6 lines and a lastLineIndex of 5.
     */
    public final void readMerchantInfo() {
        setMode((byte) 0);
        reader.readByte();
        eventCount = reader.readByte();
        byte count;
        if ((count = reader.readByte()) > 0) {
            clearEventData();
            eventTypes = new byte[count];
            eventTitles = new String[count];
            eventDetails = new String[count];
            for (byte index = 0; index < count; index++) {
                eventTypes[index] = reader.readByte();
                eventTitles[index] = reader.readString();
                eventDetails[index] = reader.readString();
            }
            GuildScreen2 guild = this;
            super.state = 9;
            guild.session.dialogItems.removeAllElements();
            guild.session.menuItems.removeAllElements();
            guild.session.appendLine(new StringBuffer().append("[").append(guild.guildName)
                    .append("] Th\u00f4ng tin cha\u0323y th\u01b0\u01a1ng").toString(), Palette.titleColor);
            byte total = (byte) guild.eventTitles.length;
            for (byte line = 0; line < total; line++) {
                // eventTypes indexes messageColors, so each type must be between 0 and 3.
                guild.session.appendLine(guild.eventTitles[line], messageColors[guild.eventTypes[line]]);
                guild.session.appendLine(guild.eventDetails[line], messageColors[guild.eventTypes[line]]);
                if (line < total - 1) {
                    guild.session.appendLine("", Config.textColors[0]);
                }
            }
            guild.screen.dialogOpen = true;
            GameScreen.actionCount2 = 0;
            guild.session.scrollLine = -1;
            guild.session.lastLineIndex = (byte) (guild.session.menuItems.size() - 1);
            return;
        }
        showMessage("Kh\u00f4ng co\u0301 th\u00f4ng tin cha\u0323y th\u01b0\u01a1ng");
    }

    private void clearEventData() {
        eventTypes = null;
        eventTitles = null;
        eventDetails = null;
    }

    private void clearMerchantData() {
        merchantOwners = null;
        merchantIds = null;
        merchantActive = null;
        merchantNames = null;
        merchantTypes = null;
    }

    /**
     * Clears both line lists and adds a header. Each level then adds three lines, coloured by its
     * reached byte: 0 picks textColors[1] and any other value picks textColors[0]. levelNames has
     * ten entries, so at most ten levels can be shown. The final string opens a confirm with code
     * 626.
     */
    public final void readLevelRequirements() {
        session.menuItems.removeAllElements();
        session.dialogItems.removeAllElements();
        addLine("C\u00e2\u0301p ca\u0301 nh\u00e2n", Config.textColors[4]);
        rowCount++;
        byte levels = reader.readByte();
        for (int i = 0; i < levels; i++) {
            String[] levelNames = {"M\u00f4\u0323t", "Nhi\u0323", "Tam", "T\u01b0\u0301", "Ngu\u0303", "Lu\u0323c",
                    "Th\u00e2\u0301t", "Ba\u0301t", "C\u01b0\u0309u", "Th\u00e2\u0323p"};
            byte reached;
            if ((reached = reader.readByte()) == 0) {
                addLine(new StringBuffer().append(levelNames[i])
                        .append("c\u00e2\u0301p c\u00e2\u0300n c\u00f4\u0301ng hi\u00ea\u0301n bang:").append(reader.readInt())
                        .toString(), Config.textColors[1]);
                addLine(reader.readString(), Config.textColors[1]);
                addLine("", Config.textColors[1]);
            } else {
                addLine(new StringBuffer().append(levelNames[i])
                        .append("c\u00e2\u0301p c\u00e2\u0300n c\u00f4\u0301ng hi\u00ea\u0301n bang:").append(reader.readInt())
                        .toString(), Config.textColors[0]);
                addLine(reader.readString(), Config.textColors[0]);
                addLine("", Config.textColors[0]);
            }
            // Four levels add 1 + 12 = 13 to rowCount. rowCount is not reset here, so repeated
            // replies add to it until a back key in handleListKey clears it.
            rowCount += 3;
        }
        session.messageBox.showConfirm(reader.readString(), 626);
    }

    /** The session's name for readLevelRequirements (reply 626 type 0). */
    public final void readPersonalList() {
        readLevelRequirements();
    }

    /**
     * Back and confirm restore the previous wait state, clear both line lists, set rowCount and
     * the scroll offset to 0, and leave through resetToMain. -2 moves down one line up to
     * rowCount, and -1 moves up one line down to 0.
     */
    public final void handleListKey(int i) {
        GuildScreen2 guild;
        int offset;
        switch (i) {
            case -7:
            case -6:
            case -5:
                setWaitState(screen.previousState);
                session.menuItems.removeAllElements();
                session.dialogItems.removeAllElements();
                guild = this;
                offset = 0;
                rowCount = 0;
                // and leaves the list (mode 94, the guild's info 107) as mode 74, which opened it, is left.
                resetToMain();
                break;
            case -2:
                guild = this;
                if (scrollOffset < rowCount) {
                    scrollOffset = offset = scrollOffset + 1;
                    break;
                }
                offset = scrollOffset;
                break;
            case -1: {
                int previous;
                if (scrollOffset > 0) {
                    scrollOffset = previous = scrollOffset - 1;
                } else {
                    previous = scrollOffset;
                }
                scrollOffset = previous;
                return;
            }
            default:
                return;
        }
        // This single write is shared by the back and down branches; on back it returns the list
        // to the top.
        guild.scrollOffset = offset;
    }

    /**
     * The text goes into session.menuItems and its colour, boxed, into session.dialogItems at the
     * same index. paintList passes both vectors, so they must grow together.
     */
    private void addLine(String s, int color) {
        session.menuItems.addElement(s);
        session.dialogItems.addElement(new Integer(color));
    }

    /**
     * Draws the shared line lists over the full 240 by 320 area, starting from scrollOffset.
     */
    public final void paintList(Graphics graphics) {
        screen.paintTextList((short) 0, (short) 0, (short) 240, (short) 320, session.menuItems, graphics,
                session.dialogItems, scrollOffset, -1, false);
    }
}
