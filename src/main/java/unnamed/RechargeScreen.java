/*
 * Runs a recharge screen with two forms: a query form (state 120) that shows server text and
 * submits an amount under message 290, and a channel form (state -1) for SMS, card or option-list
 * channels. GameViewHub forwards drawing, keys, pages, replies and release through the Viewport
 * methods. paint and refresh route by state to buildScreen or buildChannelScreen, with mode 2
 * painting and mode 1 handling a key, while onEvent builds forms in mode 0 from server data.
 * Requests are written into controller.input and sent through controller.session. onMessageCode
 * reads each reply from controller.output and sets phase and message, which lay a result over the
 * channel form. The value of controller.screen.layout.height chooses between the "_Channel" form
 * files and the default ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RechargeScreen implements Viewport {

	/**
	 * Host that supplies the input and output buffers, the session, panels, alerts and flags;
	 * reset sets it to null.
	 */
	private GameViewHub controller;
	/**
	 * 120 shows the query form and -1 the channel form; any other value, including the initial 0,
	 * paints nothing and ignores keys.
	 */
	private short state;
	/**
	 * 0 lets the channel form take keys. onMessageCode sets 1 when the reply's status byte is 1
	 * and 2 otherwise, and buildChannelScreen key handling returns it to 0.
	 */
	private byte phase = 0;
	/**
	 * Loaded form whose items the helpers below fetch by index; mode 0 of either builder replaces
	 * it.
	 */
	private ResourceFile form;
	/**
	 * Codes passed to controller.showPanel: OP_PREPARE precedes every session request and
	 * OP_SUBMIT the 290 reply, while other replies pass a literal 0.
	 */
	private static byte OP_CLEAR = 0;
	private static byte OP_PREPARE = 1;
	private static byte OP_SUBMIT = 2;
	/**
	 * Text read from the 290 reply; it is shown as an alert and, when the status byte is 1, also
	 * written into form item 0.
	 */
	private String pendingCode = null;
	/**
	 * Drawn over the channel form while phase is nonzero; onMessageCode replaces it with a fixed
	 * or server-sent text.
	 */
	private String message = "Na\u0323p tha\u0300nh c\u00f4ng!";
	/**
	 * Channel name read by onEvent for event 2; it picks the form file and the submit path. It
	 * starts empty, so the bank check in updateState fails until a channel arrives.
	 */
	private String channel = "";
	/**
	 * Read for CARD channels and sent with every card request.
	 */
	private int channelId;
	/**
	 * Upper bound from events 1 and 3; an amount above it is refused before requestPayment. For
	 * example, with 500 an entry of 600 only raises an alert.
	 */
	private int maxAmount;
	/**
	 * phoneNumber and serviceCode come from an SMS event and are handed to SmsSender by
	 * checkLimit.
	 */
	private String phoneNumber;
	private String serviceCode;

	public RechargeScreen(GameViewHub host) {
		this.controller = host;
	}

	// Viewport, as GameViewHub forwards: 1 query / 2 channel form, a key, a page, a reply, release.
	public final void draw(Graphics g) { this.paint(g); }
	public final void dispatchKey(byte key) { this.updateState(key); }
	public final void dispatchAction(int key) { this.refresh(key); }
	public final void dispatchText(byte event, String heading) { this.onEvent(event, heading); }
	public final void dispatchCode(int code) { this.onMessageCode(code); }
	public final void release() { this.reset(); }
	/**
	 * Sends a 290 request through requestPayment and returns what session.send returned.
	 */
	public final boolean isActive(int amount) { return this.requestPayment(amount); }

	/**
	 * The input buffer is cleared first so the packet carries only the amount. The reply arrives
	 * in onMessageCode under 290.
	 */
	public final boolean requestPayment(int amount) {
		this.controller.showPanel(OP_PREPARE);
		this.controller.input.clear();
		this.controller.input.add(amount);
		return this.controller.session.send(290, this.controller.input.build());
	}

	/**
	 * Mode 2 ignores the text and option arguments, so empty values are passed.
	 */
	public final void paint(final Graphics g) {
		// state -1 shows the channel form, 120 the query form
		switch (state) {
		case -1:
			buildChannelScreen("", null, "", controller.screen.layout.height, 0, g, 2);
			break;
		case 120:
			buildScreen("", "", controller.screen.layout.height, 0, g, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Key 1 switches to the query form without building it; showMessage builds it when event 1 or
	 * 3 arrives.
	 */
	public final void updateState(byte key) {
		switch (key) {
		case 1:
			state = 120;
			return;

		case 2:
			if (channel.equals("BANK_TRANSFER") || channel.equals("ONLINE_BANKING")) {
				// no form to leave screen 24 by: back to the table, under the bank's text
				this.controller.setFlag((byte) 3, false);
				return;
			}
			
			// Only the state changes here; the channel form itself is built by onEvent.
			state = -1;
			break;

		default:
			break;
		}
	}

	/**
	 * Each reply starts with a status byte, and the fields after it must be read in the order the
	 * server wrote them.
	 */
	public final void onMessageCode(int code) {
		switch (code) {
		case 290:
			this.controller.showPanel(OP_SUBMIT);
			byte result;
			
			// The catch covers a null form or an item 0 that is not a HelpPage, so the alert below
			// still shows.
			if ((result = this.controller.output.readByte()) == 1) {
				this.pendingCode = this.controller.output.readString();

				try {
					((HelpPage) form.getItem((byte) 0)).setText(pendingCode);
				} catch (final RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				this.pendingCode = this.controller.output.readString();
			}
			
			this.controller.showAlert(this.pendingCode);
			break;

		// Reply to sendChannelRequest. A status of 1 reads no string and uses a fixed text, while
		// any other status reads the server's text.
		case 299:
			this.controller.showPanel((byte) 0);
			if (this.controller.output.readByte() == 1) {
				this.phase = 1;
				this.message = "Ma\u0301y chu\u0309 l\u00f4\u0303i, th\u01b0\u0309 la\u0323i!";
			} else {
				this.phase = 2;
				this.message = this.controller.output.readString();
			}
			break;

		// Replies to the card requests of the "_Channel" form. Both outcomes read one text, and
		// the phase decides which keys dismiss it.
		case 603:
		case 650:
		case 629:
		case 623:
		case 649:
			this.controller.showPanel((byte) 0);
			if (this.controller.output.readByte() == 1) {
				this.phase = 1;
				this.message = this.controller.output.readString();
			} else {
				this.phase = 2;
				this.message = this.controller.output.readString();
			}
			break;

		// Reply to the 289 card request of the default form.
		case 289:
			this.controller.showPanel((byte) 0);
			if (this.controller.output.readByte() == 1) {
				this.phase = 1;
				this.message = "Tin nh\u0103\u0301n na\u0323p the\u0309 \u0111a\u0303 g\u01b0\u0309i, \u0111\u00ea\u0301n \u201cKi\u00ea\u0309m tra & \u0111\u00f4\u0309i xu\u201d \u0111\u00ea\u0309 xem k\u00ea\u0301t qua\u0309!";
			} else {
				this.phase = 2;
				this.message = this.controller.output.readString();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Events 1 and 3 both read a title, a detail and maxAmount, then build the query form. Event 2
	 * reads an error text, the channel and a status int, then the fields that channel needs.
	 */
	public final void onEvent(final byte event, final String heading) {
		String title, detail;
		if (event == 1) {
			title = this.controller.output.readString();
			detail = this.controller.output.readString();
			this.maxAmount = this.controller.output.readInt();
			this.showMessage(title, detail);
		} else if (event == 2) {
			final String error = this.controller.output.readString();
			this.channel = this.controller.output.readString();
			// A status other than 0 shows only the error text and leaves the form and state
			// unchanged.
			if (this.controller.output.readInt() == 0) {
				String[] options = null;
				if (this.channel.equals("SMS")) {
					this.phoneNumber = this.controller.output.readString();
					this.serviceCode = this.controller.output.readString();
					this.buildChannelForm(this.channel, null, heading);
					this.state = -1;
				} else if (this.channel.equals("CARD")) {
					this.channelId = this.controller.output.readInt();
					final byte count;
					// A count of 0 or less leaves options null, but the CARD form is still built.
					if ((count = this.controller.output.readByte()) > 0) {
						options = new String[count];
						for (byte i = 0; i < count; ++i) {
							options[i] = this.controller.output.readString();
						}
					}
					this.buildChannelForm(this.channel, options, heading);
					this.state = -1;
				} else {
					// Bank channels read one more text for Clock.showText. These and any unlisted
					// channel return without building a form or changing state.
					if (!this.channel.equals("CMCC_NEW_PLT") && !this.channel.equals("WAP")) {
						if (this.channel.equals("BANK_TRANSFER") || this.channel.equals("ONLINE_BANKING")) {
							final String text = this.controller.output.readString();
							Clock.showText(GameMIDlet.getInstance(), text);
						}
						return;
					}
					final byte count;
					// For CMCC_NEW_PLT and WAP, a count of 0 or less builds no form and leaves
					// state as it was.
					if ((count = this.controller.output.readByte()) > 0) {
						options = new String[count];
						for (byte i = 0; i < count; ++i) {
							options[i] = this.controller.output.readString();
						}
						this.buildChannelForm(this.channel, options, heading);
						this.state = -1;
					}
				}
			} else {
				this.controller.showAlert(error);
			}
		} else if (event == 3) {
			title = this.controller.output.readString();
			detail = this.controller.output.readString();
			this.maxAmount = this.controller.output.readInt();
			this.showMessage(title, detail);
		}
	}

	/**
	 * dt carries the forwarded key code, which mode 1 passes to the form.
	 */
	public final void refresh(final int dt) {
		switch (state) {
		case -1:
			buildChannelScreen("", null, "", controller.screen.layout.height, dt, null, 1);
			break;
		case 120:
			buildScreen("", "", controller.screen.layout.height, dt, null, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns 2 without sending for amounts of 0 or less; otherwise it returns the byte from
	 * sendSms, which callers take as success only when it is 0. Input "3" leads to
	 * sendSms(serviceCode, phoneNumber, 3).
	 */
	private byte checkLimit(final int amount) {
		if (amount <= 0) {
			return 2;
		}
		
		SmsSender sms;
		return (sms = new SmsSender()).sendSms(this.serviceCode, this.phoneNumber, amount);
	}

	/**
	 * Sends the channel name and the chosen option byte under 299. The reply sets phase and
	 * message.
	 */
	private boolean sendChannelRequest(final byte option) {
		this.controller.showPanel(OP_PREPARE);
		this.controller.input.clear();
		this.controller.input.add(this.channel);
		this.controller.input.add(option);
		return this.controller.session.send(299, this.controller.input.build());
	}

	/**
	 * getInputField, getLabel and getEditField cast the item at that index, so the index must
	 * match the loaded form file.
	 */
	private HelpPage getInputField(final int n) {
		return (HelpPage) this.form.getItem((byte) n);
	}

	private TextLabel getLabel(final int n) {
		return (TextLabel) this.form.getItem((byte) n);
	}

	private EditItem getEditField(final int n) {
		return (EditItem) this.form.getItem((byte) n);
	}

	private Cell getSelector(final int n) {
		return (Cell) this.form.getItem((byte) 1);
	}

	/**
	 * Clears the form's contents and the per-request fields. state, channel, channelId, maxAmount
	 * and message are left as they were.
	 */
	public final void reset() {
		if (this.form != null) {
			this.form.clear();
		}
		this.controller = null;
		this.pendingCode = null;
		this.phase = 0;
		this.phoneNumber = null;
		this.serviceCode = null;
	}

	/**
	 * Builds the query form in mode 0 and writes s and s2 into its items 0 and 1.
	 */
	private void showMessage(final String s, final String s2) {
		this.buildScreen(s, s2, this.controller.screen.layout.height, 0, null, 0);
	}

	// n3: 0 builds the form, 1 handles a key, 2 paints
	private void buildScreen(final String s, final String s2, final int n, final int n2, final Graphics graphics,
			final int n3) {
		// The listed height values load the "_Channel" query form, which has no amount entry: key
		// -7, -6 or -5 just sets flag 3. Any other value loads QueryChange.bin with an amount
		// field at item 3.
		switch (n) {
		case 60976:
		case 60977:
		case 61075:
		case 61076:
		case 61078:
		case 61079:
		case 61104:
		case 61105:
		case 61153:
		case 61154:
		case 61358:
		case 61548:
		case 61549:
			switch (n3) {
			case 0: {
				this.form = new ResourceFile();
				this.form.load("/data/ui/QueryChange_Channel.bin");
				this.getInputField(0).setText(s);
				this.getInputField(1).setText(s2);
				break;
			}

			case 1: {
				// With no form built, only key -7 does anything, and only after the form has been
				// loaded are keys passed to it.
				if (this.form == null) {
					if (n2 == -7) {
						this.controller.setFlag((byte) 3, true);
					}
					return;
				}
				this.form.handleKey(n2);
				if (n2 == -7 || n2 == -6 || n2 == -5) {
					this.controller.setFlag((byte) 3, true);
				}
				break;
			}

			case 2: {
				Draw.title("Ki\u00ea\u0309m tra na\u0323p the\u0309", graphics);
				Draw.frame((byte) 0, (byte) 1, graphics);
				if (this.form != null) {
					this.form.paint(graphics);
					break;
				}
				break;
			}
			}
			break;

		default:
			switch (n3) {
			case 0: {
				this.form = new ResourceFile();
				this.form.load("/data/ui/QueryChange.bin");
				this.getInputField(0).setText(s);
				this.getInputField(1).setText(s2);
				this.getEditField(3).flag = 0;
				this.getLabel(2).values[0] = "Nh\u00e2\u0323p Tianbi mu\u00f4\u0301n \u0111\u00f4\u0309i:";
				break;
			}

			case 1: {
				if (this.form == null) {
					if (n2 == -7) {
						this.controller.setFlag((byte) 3, true);
					}
					return;
				}
				this.form.handleKey(n2);
				// Only -6 and -5 submit; -7 sets flag 3, and other keys stop after the form has
				// handled them.
				if (n2 != -6 && n2 != -5) {
					if (n2 == -7) {
						this.controller.setFlag((byte) 3, true);
					}
					return;
				}
				final String amountText = this.getEditField(3).value;
				if (StringUtil.isEmpty(amountText)) {
					this.controller.showAlert("Nh\u00e2\u0323p s\u00f4\u0301 tianbi mu\u00f4\u0301n \u0111\u00f4\u0309i!");
					break;
				}
				// Example with maxAmount 500: 200 goes to requestPayment, 600 is refused as too
				// many, and 0 or a negative number gets the alert that points to the recharge
				// screen.
				final int amount = Integer.parseInt(amountText);
				if (amount > this.maxAmount) {
					this.controller.showAlert("Hi\u0300nh nh\u01b0 kh\u00f4ng co\u0301 nhi\u00ea\u0300u tianbi \u0111\u00ea\u0301n v\u00e2\u0323y!");
				} else if (amount <= 0) {
					this.controller.showAlert("Mu\u00f4\u0301n na\u0323p the\u0309 \u0111\u00ea\u0301n giao di\u00ea\u0323n na\u0323p the\u0309!");
				} else {
					this.requestPayment(amount);
				}
				break;
			}

			case 2: {
				Draw.title("Ki\u00ea\u0309m tra tianbi", graphics);
				Draw.frame((byte) 4, (byte) 1, graphics);
				if (this.form != null) {
					this.form.paint(graphics);
				}
				break;
			}
			}
			break;
		}
	}

	/**
	 * Builds the channel form in mode 0 with the channel name, the option list and the heading
	 * text.
	 */
	private void buildChannelForm(final String s, final String[] array, final String s2) {
		this.buildChannelScreen(s, array, s2, this.controller.screen.layout.height, 0, null, 0);
	}

	// n3: 0 builds the form, 1 handles a key, 2 paints
	private void buildChannelScreen(final String s, final String[] array, final String s2, final int n, final int n2,
			final Graphics graphics, final int n3) {
		// The listed height values use card_recharge_Channel.bin, whose card form has two edit
		// fields at items 3 and 4. Other values use card_recharge.bin, with four fields at items 5
		// to 8.
		switch (n) {
		case 60976:
		case 60977:
		case 61075:
		case 61076:
		case 61078:
		case 61079:
		case 61104:
		case 61105:
		case 61153:
		case 61154:
		case 61358:
		case 61548:
		case 61549:
			switch (n3) {
			case 0: {
				if (this.form != null) {
					this.form = null;
				}
				this.form = new ResourceFile();
				this.form.kind = 2;
				if (s.equals("SMS")) {
					this.form.load("/data/ui/sms_recharge.bin");
					this.getEditField(1).flag = 0;
					this.getInputField(0).setText(s2);
					this.getLabel(2).values[0] = "S\u00f4\u0301 tin g\u01b0\u0309i:";
				} else if (s.equals("CARD")) {
					this.form.load("/data/ui/card_recharge_Channel.bin");
					this.getInputField(0).setText(s2);
					this.getLabel(1).values[0] = "S\u00f4\u0301 the\u0309:";
					this.getLabel(2).values[0] = "M\u00e2\u0323t kh\u00e2\u0309u:";
					this.getEditField(3).flag = 1;
					this.getEditField(4).flag = 1;
					this.form.focusFirst((byte) 3);
				} else if (s.equals("CMCC_NEW_PLT") || s.equals("WAP")) {
					this.form.load("/data/ui/NewMobile_recharge.bin");
					this.getInputField(0).setText(s2);
					this.getSelector(1).setOptions(array, null);
				}
				// A new form starts at phase 0, so no earlier result text stays over it.
				this.phase = 0;
				break;
			}

			case 1: {
				// With no form built, any key sets flag 10.
				if (this.form == null) {
					this.controller.setFlag((byte) 10, true);
				} else {
					// The array is filled only for CARD; the uses below sit inside CARD checks.
					final EditItem[] fields = new EditItem[2];
					if (this.channel.equals("CARD")) {
						for (int i = 0; i < fields.length; ++i) {
							fields[i] = this.getEditField(i + 3);
						}
					}
					// Only phase 0 passes keys to the form; phases 1 and 2 only dismiss the
					// result.
					if (this.phase == 0) {
						this.form.handleKey(n2);
						if (n2 == -6) {
							if (this.channel.equals("CARD")) {
								if (StringUtil.isEmpty(fields[0].value)) {
									this.controller.showAlert("Nh\u00e2\u0323p s\u00f4\u0301 the\u0309!");
								} else if (StringUtil.isEmpty(fields[1].value)) {
									this.controller.showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u the\u0309 na\u0323p!");
								} else {
									int msgCode = -1;
									// The height value chooses the card message id, so 61104 sends
									// under 629 and 61548 under 650. Its reply is handled in
									// onMessageCode.
									switch (n) {
									case 60976:
									case 60977:
									case 61153:
									case 61154:
										msgCode = 603;
										break;
									case 61078:
									case 61079:
									case 61075:
									case 61076:
										msgCode = 623;
										break;
									case 61104:
									case 61105:
										msgCode = 629;
										break;
									case 61548:
									case 61549:
										msgCode = 650;
										break;
									case 61358:
										msgCode = 649;
										break;
									default:
										break;
									}
									if (msgCode == -1) {
										System.out.println("不发送充值消息");
										break;
									}
									if (n == 61358) {
										final String cardNumber = fields[0].value;
										final String password = fields[1].value;
										final String thirdField = fields[2].value;

										this.controller.showPanel(OP_PREPARE);
										this.controller.input.clear();
										this.controller.input.add(Config.merchantId);
										this.controller.input.add(this.channelId);
										this.controller.input.add(String.valueOf(Config.merchantType));
										this.controller.input.add(cardNumber);
										this.controller.input.add(password);
										this.controller.input.add(thirdField);
										this.controller.session.send(msgCode, this.controller.input.build());
									} else if (n == 61548 || n == 61549) {
										final String cardNumber = fields[0].value;
										final String password = fields[1].value;
										
										this.controller.showPanel(OP_PREPARE);
										this.controller.input.clear();
										this.controller.input.add(Config.merchantId);
										this.controller.input.add(this.channelId);
										this.controller.input.add(cardNumber);
										this.controller.input.add(password);
										this.controller.session.send(650, this.controller.input.build());
									} else {
										final String cardNumber = fields[0].value;
										final String password = fields[1].value;
										final String thirdField = fields[2].value;

										this.controller.showPanel(OP_PREPARE);
										this.controller.input.clear();
										this.controller.input.add(this.channelId);
										this.controller.input.add(thirdField);
										this.controller.input.add(cardNumber);
										this.controller.input.add(password);
										this.controller.session.send(msgCode, this.controller.input.build());
									}
								}
							} else if (this.channel.equals("CMCC_NEW_PLT") || this.channel.equals("WAP")) {
								// The first selected option byte goes out under 299.
								final byte[] selection = this.getSelector(1).getValues();
								this.sendChannelRequest(selection[0]);
							} else {
								// SMS channel: an empty or "0" count is refused before checkLimit.
								final String value = this.getEditField(1).value;
								if (StringUtil.isEmpty(value) || value.equals("0")) {
									this.controller.showAlert("Nh\u00e2\u0323p s\u00f4\u0301 tin g\u01b0\u0309i");
								} else {
									final byte result = this.checkLimit(Integer.parseInt(value));
									// back to the table first: leaving for it clears the message box
									this.controller.setFlag((byte) 3, false);
									if (result == 0) {
										this.controller.showAlert("Tin nh\u0103\u0301n \u0111a\u0303 g\u01b0\u0309i, \u0111\u01a1\u0323i tra\u0309 l\u01a1\u0300i va\u0300 thao ta\u0301c ti\u00ea\u0301p");
									} else {
										this.controller.showAlert("Tin nh\u0103\u0301n na\u0323p the\u0309 g\u01b0\u0309i th\u00e2\u0301t ba\u0323i, ha\u0303y th\u01b0\u0309 la\u0323i!");
									}
								}
							}
						} else if (n2 == -7) {
							this.controller.setFlag((byte) 3, false);
						} else if (n2 == 35 && this.channel.equals("CARD") && this.form.focus == 5) {
							fields[this.form.focus - 5].flag = (byte) (1 - fields[this.form.focus - 5].flag);
							if (fields[this.form.focus - 5].flag == 0) {
								DialogManager.current().hide();
							} else {
								DialogManager.current().show();
							}
						}
						// Runs after every phase-0 key so the form updates itself once the key is
						// handled.
						if (this.form != null) {
							this.form.update();
						}
					} else if (this.phase == 1) {
						// A result with status 1 is dismissed by -7, -5 or -6, which also leaves
						// the screen and empties every card field.
						if (n2 == -7 || n2 == -5 || n2 == -6) {
							this.phase = 0;
							this.controller.setFlag((byte) 3, false);
							if (this.channel.equals("CARD")) {
								for (int j = 0; j < fields.length; ++j) {
									fields[j].value = "";
									EditItem.clear();
								}
							}
						}
					} else if (this.phase == 2 && n2 == -7) {
						this.phase = 0;
						if (this.channel.equals("CARD")) {
							for (int k = 1; k < fields.length; ++k) {
								fields[k].value = "";
								EditItem.clear();
							}
						}
					}
				}
				break;
			}

			case 2: {
				Draw.title("Ta\u0300i khoa\u0309n na\u0323p", graphics);
				Draw.frame((byte) 5, (byte) 1, graphics);
				if (this.form != null) {
					this.form.paint(graphics);
					// The result text is drawn over the form only while phase is 1 or 2.
					if (this.phase != 0) {
						Draw.text(graphics, this.message, (byte) 1);
					}
				}
				break;
			}
			}
			break;

		default:
			switch (n3) {
			case 0: {
				if (this.form != null) {
					this.form = null;
				}
				this.form = new ResourceFile();
				this.form.kind = 2;
				if (s.equals("SMS")) {
					this.form.load("/data/ui/sms_recharge.bin");
					this.getEditField(1).flag = 0;
					this.getInputField(0).setText(s2);
					this.getLabel(2).values[0] = "S\u00f4\u0301 tin g\u01b0\u0309i:";
				} else if (s.equals("CARD")) {
					this.form.load("/data/ui/card_recharge.bin");
					this.getInputField(0).setText(s2);
					this.getLabel(1).values[0] = "Ta\u0300i khoa\u0309n:";
					this.getLabel(2).values[0] = "S\u00f4\u0301 the\u0309:";
					this.getLabel(3).values[0] = "M\u00e2\u0323t kh\u00e2\u0309u:";
					this.getLabel(4).values[0] = "M\u00ea\u0323nh gia\u0301:";
					// The account field starts as the first configured account.
					this.getEditField(5).setValue(Config.accounts[0], true);
				} else if (s.equals("CMCC_NEW_PLT") || s.equals("WAP")) {
					this.form.load("/data/ui/NewMobile_recharge.bin");
					this.getInputField(0).setText(s2);
					this.getSelector(1).setOptions(array, null);
				}
				this.phase = 0;
				break;
			}

			case 1: {
				if (this.form == null) {
					this.controller.setFlag((byte) 10, true);
				} else {
					// In order: account, card number, password and face value, read from items 5
					// to 8.
					final EditItem[] fields = new EditItem[4];
					if (this.channel.equals("CARD")) {
						for (int i = 0; i < fields.length; ++i) {
							fields[i] = this.getEditField(i + 5);
						}
					}
					if (this.phase == 0) {
						this.form.handleKey(n2);
						if (n2 == -6) {
							if (this.channel.equals("CARD")) {
								if (StringUtil.isEmpty(fields[1].value)) {
									this.controller.showAlert("Nh\u00e2\u0323p s\u00f4\u0301 the\u0309!");
								} else if (StringUtil.isEmpty(fields[2].value)) {
									this.controller.showAlert("Nh\u00e2\u0323p m\u00e2\u0323t kh\u00e2\u0309u the\u0309 na\u0323p!");
								} else if (StringUtil.isEmpty(fields[3].value)) {
									this.controller.showAlert("Nh\u00e2\u0323p m\u00ea\u0323nh gia\u0301 the\u0309 na\u0323p!");
								} else {
									// The account is not checked for emptiness here; only the card
									// number, password and face value are required.
									final String account = fields[0].value;
									final String cardNumber = fields[1].value;
									final String password = fields[2].value;
									final String faceValue = fields[3].value;

									this.controller.showPanel(OP_PREPARE);
									this.controller.input.clear();
									// an empty account falls back to the default one
									if (account.equals("")) {
										this.controller.input.add(Config.accounts[0]);
									} else {
										this.controller.input.add(account);
									}
									this.controller.input.add(cardNumber);
									this.controller.input.add(password);
									this.controller.input.add(faceValue);
									// Packet order: account, card number, password, face value,
									// then channelId. The reply comes back under 289.
									this.controller.input.add(this.channelId);
									this.controller.session.send(289, this.controller.input.build());
								}
							} else if (this.channel.equals("CMCC_NEW_PLT") || this.channel.equals("WAP")) {
								final byte[] selection = this.getSelector(1).getValues();
								this.sendChannelRequest(selection[0]);
							} else {
								final String value = this.getEditField(1).value;
								if (StringUtil.isEmpty(value) || value.equals("0")) {
									this.controller.showAlert("Nh\u00e2\u0323p s\u00f4\u0301 tin g\u01b0\u0309i");
								} else {
									final byte result = this.checkLimit(Integer.parseInt(value));
									// back to the table first: leaving for it clears the message box
									this.controller.setFlag((byte) 3, false);
									if (result == 0) {
										this.controller.showAlert("Tin nh\u0103\u0301n \u0111a\u0303 g\u01b0\u0309i, \u0111\u01a1\u0323i tra\u0309 l\u01a1\u0300i va\u0300 thao ta\u0301c ti\u00ea\u0301p");
									} else {
										this.controller.showAlert("Tin nh\u0103\u0301n na\u0323p the\u0309 g\u01b0\u0309i th\u00e2\u0301t ba\u0323i, ha\u0303y th\u01b0\u0309 la\u0323i!");
									}
								}
							}
						} else if (n2 == -7) {
							this.controller.setFlag((byte) 3, false);
						} else if (n2 == 35 && this.channel.equals("CARD") && this.form.focus == 5) {
							fields[this.form.focus - 5].flag = (byte) (1 - fields[this.form.focus - 5].flag);
							if (fields[this.form.focus - 5].flag == 0) {
								DialogManager.current().hide();
							} else {
								DialogManager.current().show();
							}
						}
						if (this.form != null) {
							this.form.update();
						}
					} else if (this.phase == 1) {
						if (n2 == -7 || n2 == -5 || n2 == -6) {
							this.phase = 0;
							this.controller.setFlag((byte) 3, false);
							if (this.channel.equals("CARD")) {
								for (int j = 0; j < fields.length; ++j) {
									fields[j].value = "";
									EditItem.clear();
								}
							}
						}
					} else if (this.phase == 2 && (n2 == -7 || n2 == -6 || n2 == -5)) {
						this.phase = 0;
						if (this.channel.equals("CARD")) {
							for (int k = 1; k < fields.length; ++k) {
								fields[k].value = "";
								EditItem.clear();
							}
						}
					}
				}
				break;
			}

			case 2: {
				Draw.title("Ta\u0300i khoa\u0309n na\u0323p", graphics);
				Draw.frame((byte) 5, (byte) 1, graphics);
				if (this.form != null) {
					this.form.paint(graphics);
					if (this.phase != 0) {
						Draw.text(graphics, this.message, (byte) 1);
					}
				}
				break;
			}
			}
			break;
		}
	}
}
