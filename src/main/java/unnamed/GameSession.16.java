package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import app.game.data.GameLabels;

public final class GameSession
{

    private void updatePlayerStats()
    {
        // Every record is read in full even when the member is not in actorMap, so the stream
        // stays aligned for the next record. A count of zero or below reads nothing.
        byte count = reader.readByte();
        for(byte i = 0; i < count; i++)
        {
            int memberId = reader.readInt();
            int hp = reader.readInt();
            int maxHp = reader.readInt();
            // These two ints are read only to skip them; dropping these reads would shift every
            // later field.
            reader.readInt();
            reader.readInt();
            short level = reader.readShort();
            boolean online = reader.readBoolean();
            OptionEntry entry;
            if((entry = (OptionEntry)actorMap.get(String.valueOf(memberId))) != null)
            {
                entry.hp = hp;
                entry.maxHp = maxHp;
                entry.level = level;
                entry.online = online;
            }
        }

    }

    private void showUserMessage()
    {
        String name = reader.readString();
        messageBox.showMessage((new StringBuffer()).append("R\u00e2\u0301t ti\u00ea\u0301c").append(name).append("c\u01b0\u0323 tuy\u00ea\u0323t m\u01a1\u0300i t\u00f4\u0309 \u0111\u00f4\u0323i cu\u0309a ba\u0323n!").toString());
    }

    private void markPlayerReady()
    {
        setMode((byte)0);
        // All leader flags are cleared first, so at most one entry is marked. An unknown id leaves
        // no leader.
        for(Enumeration enumeration = actorMap.elements(); enumeration.hasMoreElements();)
        {
            ((OptionEntry)enumeration.nextElement()).leader = 0;
        }

        int leaderId = reader.readInt();
        OptionEntry entry;
        if((entry = (OptionEntry)actorMap.get(String.valueOf(leaderId))) != null)
        {
            entry.leader = 1;
        }
        buildPlayerList();
    }

    private void handlePlayerLeave()
    {
        setMode((byte)0);
        byte reason = reader.readByte();
        int memberId = reader.readInt();
        // The reason and id are always consumed, but nothing changes when the member is unknown.
        OptionEntry entry = (OptionEntry)actorMap.get(String.valueOf(memberId));
        if(entry != null)
        {
            String name = entry.name;
            if(reason == 0)
            {
                messageBox.showMessage((new StringBuffer()).append(name).append("Bi\u0323 \u0111a\u0301 kho\u0309i \u0111\u00f4\u0323i").toString());
            } else
            if(reason == GameLabels.kindSingle)
            {
                messageBox.showMessage((new StringBuffer()).append(name).append("Thoa\u0301t \u0111\u00f4\u0323i").toString());
            } else
            if(reason == GameLabels.kindDouble)
            {
                messageBox.showMessage((new StringBuffer()).append(name).append("Ta\u0323m th\u01a1\u0300i d\u01a1\u0300i \u0111\u00f4\u0323i").toString());
            }
            // When the leaving id is the player's own, the whole group is dropped.
            if(memberId == ((Actor)player).charId)
            {
                actorMap.clear();
            } else
            {
                // For kindDouble the member stays in the map, marked offline. Otherwise the member
                // is removed from the map before the entry is released.
                if(reason == GameLabels.kindDouble)
                {
                    entry.online = false;
                } else
                {
                    actorMap.remove(String.valueOf(memberId));
                    entry.release();
                }
                // A map left with a single entry is cleared entirely.
                if(actorMap.size() == 1)
                {
                    actorMap.clear();
                }
            }
            buildPlayerList();
        }
    }

    private void handleSessionEnd()
    {
        // The map is emptied before the list is rebuilt, so the list comes out empty.
        setMode((byte)0);
        actorMap.clear();
        buildPlayerList();
        messageBox.showMessage("\u0110\u00f4\u0323i cu\u0309a ba\u0323n \u0111a\u0303 gia\u0309i ta\u0301n!");
    }

    private void showRewardNotice()
    {
        String itemName = reader.readString();
        int memberId = reader.readInt();
        OptionEntry entry;
        if((entry = (OptionEntry)actorMap.get(String.valueOf(memberId))) != null)
        {
            messageBox.showMessage((new StringBuffer()).append("R\u01a1i v\u00e2\u0323t ph\u00e2\u0309m nhi\u00ea\u0323m vu\u0323").append(itemName).append(" ").append(entry.name).append("\u0110\u00f4\u0309 xu\u0301c x\u0103\u0301c th\u0103\u0301ng nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c v\u00e2\u0323t ph\u00e2\u0309m na\u0300y").toString());
        }
    }

    private void applyItemEffect()
    {
        int memberId = reader.readInt();
        short headId = reader.readShort();
        OptionEntry entry;
        if((entry = (OptionEntry)actorMap.get(String.valueOf(memberId))) != null)
        {
            // -1 falls back to the default for the member's type
            if(headId == -1)
            {
                // The default head comes from emptyGrid, indexed by the member's gender and class.
                entry.setHead(GameLabels.emptyGrid[entry.genderIndex][entry.classIndex][0], 0);
                return;
            }
            entry.setHead(headId, 0);
        }
    }

    private void askCancelAction()
    {
        int ownerId = reader.readInt();
        // The item is registered and kept in bags before the question is shown. The answer is tied
        // to ownerId under command 72.
        Item3 item = readItemEntry(false);
        registerItem(item.kind, item.iconId);
        bags.addElement(item);
        messageBox.showQuestion("Mu\u00f4\u0301n v\u00e2\u0323t ph\u00e2\u0309m na\u0300y kh\u00f4ng? Phi\u0301m 0 ki\u00ea\u0309m tra", 72, ownerId);
    }

    /**
     * The packet is the int, then the boolean, sent as command 72. outPacket is reused and reset
     * on each call.
     */
    public final boolean sendBooleanCommand(int i, boolean flag)
    {
        outPacket.reset();
        outPacket.writeInt(i);
        outPacket.writeBoolean(flag);
        return connection2.send(72, outPacket.toByteArray());
    }

    private void requestTradeConfirm()
    {
        int requesterId = reader.readInt();
        String name = reader.readString();
        short level = reader.readShort();
        // The name is kept here because the accept reply sends only the level.
        partnerName = name;
        partnerLevel = level;
        String text = (new StringBuffer()).append(name).append("m\u01a1\u0300i giao di\u0323ch v\u01a1\u0301i ba\u0323n, \u0111\u00f4\u0300ng y\u0301 kh\u00f4ng?").toString();
        Dialog dialog;
        (dialog = messageBox.createDialog(text, 201)).targetId = requesterId;
        messageBox.showDialog(dialog);
    }

    private void handleTradeStart()
    {
        // A TradeOffer is created only on an accept. Any other value carries a text message
        // instead.
        if(reader.readByte() == 1)
        {
            String name = partnerName;
            short level = reader.readShort();
            activeTrade = new TradeOffer(this);
            activeTrade.partnerName = name;
            activeTrade.partnerLevel = level;
            setStatus((short)2);
            messageBox.showMessage((new StringBuffer()).append(name).append("nh\u00e2\u0323n l\u01a1\u0300i m\u01a1\u0301i giao di\u0323ch cu\u0309a ba\u0323n").toString());
            return;
        }
        String text = reader.readString();
        messageBox.showMessage(text);
    }

    private void handleRoundEnd()
    {
        setMode(MODE_WAIT);
        // An item in this packet goes into activeTrade, so a trade must already have been started.
        if(reader.readByte() > 0)
        {
            reader.readByte();
            Item3 item;
            (item = readItemEntry(true)).quantity = (short)reader.readByte();
            byte slot = reader.readByte();
            activeTrade.addTheirItem(item, slot);
        }
        // Coins arrive as an int and are widened to long.
        long coins = reader.readInt();
        gameData.setCoins(coins);
        // The confirmation flags and tradeStatus are reset whatever branch runs, so every round
        // starts unconfirmed.
        if(awaitingConfirm && !confirmed2)
        {
            messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111a\u0303 huy\u0309 xa\u0301c nh\u00e2\u0323n giao di\u0323ch");
        } else
        if(!awaitingConfirm && confirmed2)
        {
            gameData.state = 4;
        }
        confirmed2 = false;
        awaitingConfirm = false;
        gameData.tradeStatus = 0;
    }

    private void markDeclineSent()
    {
        awaitingConfirm = true;
        messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111a\u0303 xa\u0301c nh\u00e2\u0323n giao di\u0323ch");
    }

    private void handleTradeCancel()
    {
        if(awaitingConfirm && !confirmed2)
        {
            messageBox.showMessage("\u0110\u00f4\u0301i ph\u01b0\u01a1ng \u0111a\u0303 huy\u0309 xa\u0301c nh\u00e2\u0323n giao di\u0323ch");
        } else
        if(!awaitingConfirm && confirmed2)
        {
            gameData.state = 4;
        }
        // False removes the single given slot, which must lie within theirItems. True empties
        // every slot.
        if(!reader.readBoolean())
        {
            byte slot = reader.readByte();
            activeTrade.theirItems[slot] = null;
        } else
        {
            TradeOffer trade = activeTrade;
            for(byte i = 0; i < trade.theirItems.length; i++)
            {
                trade.theirItems[i] = null;
            }

        }
        confirmed2 = false;
        awaitingConfirm = false;
        gameData.tradeStatus = 0;
    }

    private void handleItemOffer()
    {
        setMode((byte)0);
        if(reader.readByte() == 1)
        {
            if(canGive)
            {
                Item3 item = inventory2.getItem(offerBag, offerSlot);
                // Byte.parseByte throws on input that is not a number from -128 to 127. The
                // negated amount is applied to the bag count before the trade slot is filled.
                byte amount = Byte.parseByte(gameData.inputText);
                gameData.bagView.changeCount(offerSlot, (byte)(0 - amount));
                Item3 offered;
                (offered = Inventory.copy(item)).quantity = (short)amount;
                TradeOffer trade = activeTrade;
                // put the offered copy into the first free slot of the own offer
                for(byte i = 0; i < 6; i++)
                {
                    if(trade.ownItems[i] != null)
                    {
                        continue;
                    }
                    trade.ownItems[i] = offered;
                    trade.ownSlots[i] = offerSlot;
                    if(trade.ownItems[i] != null)
                    {
                        String key = String.valueOf(((Item3)trade.ownItems[i]).iconId);
                        Image image;
                        // The icon is copied from the shared cache only if it is already loaded
                        // there.
                        if((image = (Image)cache.get(key)) != null)
                        {
                            trade.ownIcons.put(key, image);
                        }
                    }
                    break;
                }

                // The bag item is removed once its quantity reaches 0.
                if(item.quantity == 0)
                {
                    inventory2.removeItem(offerBag, offerSlot);
                }
                return;
            }
            gameData.closeInput();
            return;
        }
        messageBox.showMessage(reader.readString());
    }

    private void handleBattleResult()
    {
        setMode((byte)0);
        byte result;
        if((result = reader.readByte()) == 1)
        {
            player.gold = reader.readLong();
            byte rewardCount = reader.readByte();
            if(rewardCount > 0)
            {
                for(byte i = 0; i < rewardCount; i++)
                {
                    showRewardLine();
                }

            }
            byte slotCount = reader.readByte();
            for(byte i = 0; i < slotCount; i++)
            {
                readItemSlot();
            }

            // The trade is cleared and dropped in both outcomes so that a later trade starts from
            // a new TradeOffer.
            activeTrade.clear();
            activeTrade = null;
            setStatus((short)10);
            return;
        }
        if(result == 0)
        {
            activeTrade.restoreItems();
            activeTrade.clear();
            activeTrade = null;
            setStatus((short)10);
            gameData.resetView();
            messageBox.showMessage(reader.readString());
            return;
        }
        if(result == -1)
        {
            gameData.tradeStatus = 2;
            reader.readString();
        }
    }

    private void showRewardLine()
    {
        String name = reader.readString();
        short amount = reader.readShort();
        // The colour code is the received byte plus 17, so a byte of 2 gives c=19 in the notice
        // markup.
        int color = reader.readByte() + 17;
        messageBox.showNotice((new StringBuffer()).append("Nh\u00e2\u0323n \u0111\u01b0\u01a1\u0323c <#|c=").append(color).append("|a=|$>").append(name).append("</#>").append(" x ").append(amount).toString());
    }

    private void readTableData(byte type)
    {
        // A direction of 0 is replaced by 1. Other values are kept.
        if(direction == 0)
        {
            direction = 1;
        }
        StatusEffect effect;
        (effect = new StatusEffect()).type = type;
        // Only type 3 carries the extra flag and npcId before the entry count.
        if(type == 3)
        {
            if(reader.readBoolean())
            {
                setMode((byte)0);
            }
            effect.npcId = reader.readShort();
        }
        byte entryCount = reader.readByte();
        effect.titles = new String[entryCount];
        effect.options = new String[entryCount][];
        effect.entryFlags = new byte[entryCount];
        effect.entryIcons = new byte[entryCount];
        effect.optionValues = new int[entryCount][];
        // labelGrid is replaced for every type but filled only for type 1.
        labelGrid = new String[entryCount][];
        if(type == 3)
        {
            effect.entryStates = new byte[entryCount];
            effect.optionStates = new byte[entryCount][];
        }
        // Per-entry wire order: title, flag, icon as an int narrowed to a byte, a state byte for
        // type 3, then the option count. Per option: text, a label for type 1, value, and a state
        // byte for type 3.
        for(byte i = 0; i < entryCount; i++)
        {
            effect.titles[i] = reader.readString();
            effect.entryFlags[i] = reader.readByte();
            effect.entryIcons[i] = (byte)reader.readInt();
            if(type == 3)
            {
                effect.entryStates[i] = reader.readByte();
            }
            byte optionCount = reader.readByte();
            effect.options[i] = new String[optionCount];
            effect.optionValues[i] = new int[optionCount];
            labelGrid[i] = new String[optionCount];
            if(type == 3)
            {
                effect.optionStates[i] = new byte[optionCount];
            }
            for(byte j = 0; j < optionCount; j++)
            {
                effect.options[i][j] = reader.readString();
                if(type == 1)
                {
                    labelGrid[i][j] = reader.readString();
                }
                effect.optionValues[i][j] = reader.readInt();
                if(type == 3)
                {
                    effect.optionStates[i][j] = reader.readByte();
                }
            }

        }

        // Types 0 to 2 become the current dialog and enter wait mode. Type 3 is attached, prepared
        // and queued in allies. Any other type is parsed and then dropped.
        if(type != 0 && type != 1 && type != 2)
        {
            if(type == 3)
            {
                effect.attach(gameData);
                effect.prepare();
                effect.extraData = readByteArray2();
                effect.sessionId = reader.readInt();
                allies.addElement(effect);
            }
        } else
        {
            setMode(MODE_WAIT);
            dialogData = effect;
        }
        // The field is sent as text, and Integer.parseInt throws if it is not a decimal number. It
        // is read last, after all table entries.
        killCount = Integer.parseInt(reader.readString());
    }

    public final void clearCards()
    {
        if(cards != null)
        {
            // Elements are nulled before the array itself is dropped.
            for(byte i = 0; i < cards.length; i++)
            {
                cards[i] = null;
            }

        }
        cards = null;
        cardIds = null;
        cardNames = null;
        cardValues = null;
        cardPrices = null;
        cardTypes = null;
    }

    private void loadCards()
    {
        setMode(MODE_WAIT);
        deathCount = reader.readInt();
        phase = reader.readByte();
        // A phase of -1 is stored as 4.
        if(phase == -1)
        {
            phase = 4;
        }
        GameScreen.bonus = reader.readByte();
        // Returning here leaves the rest of the packet unread and keeps the previously loaded
        // cards.
        if(GameScreen.counter >= GameScreen.bonus)
        {
            return;
        }
        byte count;
        if((count = reader.readByte()) <= 0)
        {
            setMode((byte)0);
            messageBox.showMessage("Ta\u0323m th\u01a1\u0300i kh\u00f4ng co\u0301 v\u00e2\u0323t ph\u00e2\u0309m ba\u0301n");
            return;
        }
        cards = null;
        cards = new ShopItem[count];
        cardIds = null;
        cardIds = new int[count][];
        cardNames = null;
        cardNames = new String[count][];
        cardValues = null;
        cardValues = new short[count][];
        cardPrices = null;
        cardPrices = new long[count][];
        cardTypes = null;
        cardTypes = new byte[count][];
        for(byte i = 0; i < count; i++)
        {
            cards[i] = new ShopItem();
            ((Item3)cards[i]).uid = reader.readInt();
            ((Item3)cards[i]).iconId = reader.readShort();
            cards[i].category = reader.readByte();
            ((Item3)cards[i]).name = reader.readString();
            // readUnsignedShort gives 0 to 65535, but the cast to short wraps anything above
            // 32767, so 40000 is stored as -25536.
            cards[i].sellPrice = (short)reader.readUnsignedShort();
            byte priceCount;
            // Cards with no price entries keep null rows in all five price tables.
            if((priceCount = reader.readByte()) > 0)
            {
                cardIds[i] = new int[priceCount];
                cardNames[i] = new String[priceCount];
                cardValues[i] = new short[priceCount];
                cardPrices[i] = new long[priceCount];
                cardTypes[i] = new byte[priceCount];
                for(int j = 0; j < priceCount; j++)
                {
                    cardTypes[i][j] = reader.readByte();
                    cardIds[i][j] = reader.readInt();
                    cardNames[i][j] = reader.readString();
                    cardValues[i][j] = reader.readShort();
                    cardPrices[i][j] = reader.readLong();
                    // Price entries of type 5 also pass their value to applyItemId.
                    if(cardTypes[i][j] == 5)
                    {
                        applyItemId(cardValues[i][j]);
                    }
                }

            }
            cards[i].available = reader.readBoolean();
            cards[i].stock = reader.readShort();
            applyItemId(((Item3)cards[i]).iconId);
        }

    }

    private void updateCardPrices()
    {
        setMode(MODE_WAIT);
        String text = reader.readString();
        messageBox.showMessage(text);
        if(reader.readByte() == 1)
        {
            byte priceCount;
            if((priceCount = reader.readByte()) > 0)
            {
                for(int i = 0; i < priceCount; i++)
                {
                    // This writes into the rows of the card at currentIndex, so currentIndex must
                    // address a loaded card and priceCount must not exceed that row's length.
                    cardTypes[currentIndex][i] = reader.readByte();
                    cardPrices[currentIndex][i] = reader.readLong();
                    cardNames[currentIndex][i] = reader.readString();
                    cardValues[currentIndex][i] = reader.readShort();
                    // the same currency type shares one price across all cards
                    for(int j = 0; j < cardTypes.length; j++)
                    {
                        for(int k = 0; k < cardTypes[j].length; k++)
                        {
                            if(cardTypes[j][k] == cardTypes[currentIndex][i])
                            {
                                cardPrices[j][k] = cardPrices[currentIndex][i];
                            }
                        }

                    }

                    // A type 0 price also becomes the player's gold.
                    if(cardTypes[currentIndex][i] == 0)
                    {
                        player.gold = cardPrices[currentIndex][i];
                    }
                }

            }
            readQuestRewards();
        }
    }

    private void loadTextLines()
    {
        setMode(MODE_WAIT);
        textLines = null;
        guildRanks = null;
        intTable = null;
        if(reader.readByte() == 1)
        {
            mode3 = reader.readByte();
            String text = reader.readString();
            // A nonzero mode hands the text to the navigator and leaves textLines, guildRanks and
            // intTable null.
            if(mode3 != 0)
            {
                navigator.showPage(mode3, text);
                return;
            }
            textLines = StringUtil.wrap(text, 220);
            byte count;
            if((count = reader.readByte()) > 0)
            {
                // guildRanks and intTable are parallel: index i holds the id and the name of one
                // row.
                guildRanks = new String[count];
                intTable = new int[count];
                for(byte i = 0; i < count; i++)
                {
                    intTable[i] = reader.readInt();
                    guildRanks[i] = reader.readString();
                }

            }
        } else
        {
            setMode((byte)0);
            messageBox.showMessage(reader.readString());
        }
    }

    private void handleInfoText()
    {
        setMode(MODE_WAIT);
        if(reader.readBoolean())
        {
            infoText = reader.readString();
            return;
        }
        setMode((byte)0);
        messageBox.showMessage(reader.readString());
    }

    private void handleUnitUpdate()
    {
        setMode((byte)0);
        byte result = reader.readByte();
        // The text is read before the result check, so it is consumed on both outcomes.
        messageBox.showMessage(reader.readString());
        if(result == 1)
        {
            player.bagExpansions = reader.readInt();
            byte bag = reader.readByte();
            byte capacity = reader.readByte();
            if(battleCode == 70)
            {
                if(bodyType == 5)
                {
                    if(equipped != null)
                    {
                        // The equipped array is regrown to the new capacity. arraycopy throws if
                        // capacity is smaller than the current length.
                        Item3 grown[] = new Item3[capacity];
                        for(int i = 0; i < capacity; i++)
                        {
                            grown[i] = null;
                        }

                        System.arraycopy(equipped, 0, grown, 0, equipped.length);
                        equipped = grown;
                    }
                    Editor editor;
                    (editor = gameData.getEditor(0)).setItems(equipped);
                    return;
                }
                byte current = inventory2.getCapacity(bag);
                // Capacity is added as a difference: current 20 and new 30 adds 10.
                inventory2.addCapacity(bag, capacity - current);
                Item3 items[] = inventory2.getItems(bag);
                Editor editor;
                // The editor for bag b is looked up under b + 2.
                if((editor = gameData.findEditor((byte)(bag + 2), 0)) != null)
                {
                    editor.setItems(items);
                    return;
                }
            } else
            {
                byte current = inventory2.getCapacity(bag);
                inventory2.addCapacity(bag, capacity - current);
                // For battleCode 33 the capacity changes but no editor is refreshed.
                if(battleCode != 33)
                {
                    Item3 items[] = inventory2.getItems(bag);
                    Editor editor;
                    if((editor = gameData.findEditor((byte)(bag + 2), 0)) != null)
                    {
                        editor.setItems(items);
                    }
                }
            }
        }
    }

    private void handleInfo()
    {
        setMode(MODE_WAIT);
        infoText = reader.readString();
    }

    private void handleError()
    {
        setMode((byte)0);
        messageBox.showMessage(reader.readString());
    }

    private void handleNoPermission()
    {
        setMode((byte)0);
        if(reader.readByte() == 1)
        {
            short cost = reader.readShort();
            String text = (new StringBuffer()).append("L\u00e2\u0300n m\u01a1\u0309 r\u00f4\u0323ng na\u0300y c\u00e2\u0300n").append(Clock.format(cost, 0)).toString();
            messageBox.showChoice(text, 181);
            return;
        }
        messageBox.showMessage("Ba\u0323n kh\u00f4ng \u0111u\u0309 ti\u00ea\u0300n!");
    }

    public final void splitIntoPages(String s)
    {
        String lines[] = StringUtil.wrap(s, 220);
        int length = lines.length;
        int page = 0;
        int line = 0;
        byte perPage = Config.linesPerPage;
        factionNames = null;
        // The page count is the ceiling of lines over perPage, with at least one page. For
        // example, 25 lines at 10 per page gives 3 pages, and the last page has 5 lines.
        if(length <= perPage)
        {
            factionNames = new String[1][perPage];
        } else
        if(length % perPage == 0)
        {
            factionNames = new String[length / perPage][perPage];
        } else
        {
            factionNames = new String[length / perPage + 1][perPage];
        }
        // Slots with no line are set to "", so empty text still yields one page of blanks.
        for(int j = 0; j < factionNames.length; j++)
        {
            for(int k = 0; k < factionNames[j].length; k++)
            {
                factionNames[j][k] = "";
            }

        }

        for(int l = 0; l < lines.length; l++)
        {
            if(line > 0 && line % perPage == 0)
            {
                page++;
            }
            factionNames[page][line % perPage] = lines[l];
            line++;
        }

    }

    public final void checkSlotState(byte kind)
    {
        // Slot 0 and the default of -1 are never checked.
        if(selectedSlot > 0)
        {
            boolean flag = false;
            Slot slot;
            // The stored slot must be an ActiveSlot, or the cast throws.
            if((slot = (ActiveSlot)slots[selectedSlot]) != null)
            {
                if(kind == 0)
                {
                    if(slot.status == 0)
                    {
                        flag = true;
                    }
                } else
                if(kind == 1 && slot.status == 5)
                {
                    flag = true;
                }
            }
            if(flag)
            {
                resetTurnState();
            }
        }
    }

    public GameScreen gameData;
    public GameCanvas2 connection;
    public MessageBox messageBox;
    public CharacterSheet characterSheet;
    public ActionPanel actionPanel;
    Connection2 connection2;
    Inventory inventory2 = new Inventory();
    ChatController objectManager = new ChatController(this);
    byte buffer[] = new byte[8];
    CharacterStats player = new CharacterStats();
    public GameViewHub navigator;
    /**
     * This is static and not final, so a change here affects every session.
     */
    public static byte MODE_WAIT = 2;
    public byte mode3 = 0;
    /**
     * This static cache is shared by all sessions, keyed by the icon id as a string.
     */
    public static Hashtable cache = new Hashtable();
    public PacketBuffer reader = new PacketBuffer();
    public PacketBuffer outPacket = new PacketBuffer();
    public CharacterInfo skillBook;
    public ItemDatabase menu;
    public Scene scene;
    public Slot slots[] = new Slot[21];
    /**
     * -1 means no slot is selected.
     */
    public byte selectedSlot = -1;
    public byte mode;
    public byte mode2;
    public byte phase2;
    public EffectList effects;
    byte byteTables[][];
    public Item3 equipped[];
    public byte selectedSlot2;
    boolean pending;
    /**
     * Keys are member ids converted with String.valueOf.
     */
    public Hashtable actorMap;
    Vector bags;
    public TradeOffer activeTrade;
    public String partnerName;
    public short partnerLevel;
    StatusEffect dialogData;
    String labelGrid[][];
    public int killCount;
    ShopItem cards[];
    int cardIds[][];
    String cardNames[][];
    short cardValues[][];
    long cardPrices[][];
    byte cardTypes[][];
    int deathCount;
    public byte phase;
    byte currentIndex;
    public String textLines[];
    public String guildRanks[];
    public int intTable[];
    private int lastCommand;
    private long timestamps[];
    private boolean canGive;
    public boolean confirmed2;
    public boolean awaitingConfirm;
    public byte direction;
    private byte bodyType;
    private byte hairType;
    private Countdown countdown;
    public short battleCode;
    public String factionNames[][];
    private byte offerSlot;
    private byte offerBag;
    public String infoText;
    private Vector allies;
    byte pageIndex;
    public byte viewMode;
}
