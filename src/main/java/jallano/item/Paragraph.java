/*
 * Turns a markup string into a laid-out list of child items, such as coloured text runs, icons,
 * number images, HMP, experience, level, clock, key and motion items, and gives each a view
 * position relative to the paragraph. parser scans the bracket tags and hands each piece to an add
 * method. In wrapping mode those methods share the current-row state (tempVector, totalWidth,
 * perRowH) and move a row's items into itemVector when the row breaks, adding the row's height to
 * itemHeight; without wrapping, every item goes straight into itemVector on one row and itemWidth
 * grows instead. Mixed-height items in a row are placed vertically by anchor through
 * getItemDViewY, and itemPaint draws itemVector at the given origin plus the top margin and the
 * right shift. appendContent parses more text onto the existing layout, so the row state carries
 * over between calls.
 */
package jallano.item;

import game.Stage;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import jallano.GameLogic;
import jallano.sprite.ShowSprite;
import jallano.stage.WorldStage;

import util.Resources;
import util.StringUtils;
import util.Tools;

public class Paragraph extends Item {
	/**
	 * Width already used on the row being built in wrapping mode; an item fits only while its
	 * width is at most maxWidth minus this value.
	 */
	private int totalWidth;
	/**
	 * Height of the tallest item on the current row; it is added to itemHeight when the row is
	 * flushed, then reset to 0.
	 */
	private int perRowH;
	/**
	 * Widest row reached so far; only the wrapping path updates it, so it stays 0 for a paragraph
	 * built without wrapping.
	 */
	private int useMaxWidth;
	/**
	 * When true, itemPaint moves every child down by Stage.rowDh so the content sits inside the
	 * top margin that getItemHeight counts.
	 */
	private boolean moreHeight = true;
	//这个变量是保证靠右显示的时候用
	private int dx = 0;

	/**
	 * Values for anchor; getItemDViewY reads them to decide how far shorter content moves down
	 * within a taller row.
	 */
	public final static int TOP = 0;
	public final static int CENTER = 1;
	public final static int BOTTOM = 2;

	/**
	 * Markup tokens: an opening tag is '[' plus a letter, may carry a value after '=', and is
	 * closed by '[/' plus the same letter plus ']'.
	 */
	private final String LEFT_BRACKET = "[";
	private final String CLOSE_PRE = "[/";
	private final String RIGHT_BRACKET = "]";
	private final String EQUAL = "=";
	/**
	 * Placeholder that parser replaces with the player's name wrapped in a yellow colour tag.
	 */
	private final String ME = "[u]";

	/**
	 * Row width limit for wrapping, taken from the width passed to the wrapping constructors.
	 */
	private int maxWidth;
	/**
	 * One of TOP, CENTER or BOTTOM; any other value behaves like TOP.
	 */
	private int anchor;
	// 是否需要换行
	private boolean needWrap;
	/**
	 * Returned as-is by canBeSelected; layout never reads it.
	 */
	private boolean canBeSelected;
	/**
	 * Items whose rows are finished; this is the only list that itemPaint draws.
	 */
	private Vector itemVector = new Vector(4, 4);
	/**
	 * Items of the row still being filled in wrapping mode; they wait here so their y can still
	 * shift when a taller item joins the row, and parser empties this list into itemVector when it
	 * finishes.
	 */
	private Vector tempVector = new Vector(4, 4);
	/**
	 * When true, any other word between '[' and ']' is looked up in GameLogic.biaoqingList and, if
	 * found, shown as a motion item.
	 */
	private boolean showBiaoQing;
	/**
	 * Raw markup as given, still holding any unreplaced [u]; appendContent extends it.
	 */
	private String content;

	/**
	 * 构造段落
	 * 
	 * @param itemWidth
	 *            item的宽度
	 * @param item
	 *            item具体内容
	 * @param anchor
	 *            垂直对齐方式
	 * @param canBeSelected
	 *            是否可以被选中
	 */
	public Paragraph(int itemWidth, String item, int anchor,
			boolean canBeSelected) {
		// Wrapping paragraph without emoticon lookup.
		this(itemWidth, item, anchor, false, canBeSelected);
	}

	/**
	 * 构造段落
	 * 
	 * @param itemWidth
	 *            item的宽度
	 * @param item
	 *            item具体内容
	 * @param anchor
	 *            垂直对齐方式
	 * @param showBiaoQing
	 *            是否显示表情
	 * @param canBeSelected
	 *            是否可以被选中
	 */
	public Paragraph(int itemWidth, String item, int anchor,
			boolean showBiaoQing, boolean canBeSelected) {
		super();

		this.itemWidth = itemWidth;
		this.maxWidth = itemWidth;
		this.anchor = anchor;
		// 需要换行
		needWrap = true;
		// 段落的内容
		this.content = item;
		this.canBeSelected = canBeSelected;
		// 是否要显示表情的判断
		this.showBiaoQing = showBiaoQing;
		// Parsing runs last because the layout reads maxWidth, anchor, needWrap and showBiaoQing,
		// which must already be set.
		this.parser(item);
	}

	/**
	 * 构造一个没有宽度限制的段落
	 * 
	 * @param item
	 *            item具体内容
	 * @param anchor
	 *            垂直对齐方式
	 */
	public Paragraph(String item, int anchor, boolean canBeSelected) {
		// Without wrapping, everything lands on one row; x positions start from the inherited
		// itemWidth, which then grows by each item's width. showBiaoQing keeps its default false
		// here.
		super();
		this.anchor = anchor;
		// 是否需要换行
		needWrap = false;
		// 段落的内容
		this.content = item;
		this.parser(item);
		// Assigned after parsing; parser does not read it, so the order makes no difference.
		this.canBeSelected = canBeSelected;
	}

	/**
	 * 解析item
	 * 
	 * @param item
	 *            参数item
	 */
	private void parser(String item) {
		// 把[u]替换为玩家自己的名字
		if (item.indexOf(ME) >= 0 && WorldStage.getMySprite().getName() != null)
			item = StringUtils.replaceAll(item, ME, "[c=ffff00]"
					+ WorldStage.getMySprite().getName() + "[/c]");

		// The [u] replacement changes only the local copy, so content keeps [u]; the injected
		// [c=ffff00]...[/c] is then parsed like any other colour tag. Text between tags is emitted
		// as white runs, and each recognised tag is consumed whole, up to its closing tag.
		int length = item.length();
		// i is the position of the '[' being examined and starts at -1, so the first i++ searches
		// from 0; next marks the first character not yet emitted as text.
		int i = -1, next = 0;
		while (true) {
			// Each pass searches from one past the last examined position; handled tags leave i on
			// their last character, so the search resumes right after them.
			i++;
			i = item.indexOf(LEFT_BRACKET, i);
			if (i == -1)
				break;
			// A '[' as the final character stays part of the trailing text.
			if (i + 1 < length) {
				char type = item.charAt(i + 1);

				// Letters that have a closing tag of their own; any other character goes to the
				// emoticon branch.
				switch (type) {
				case 'n':
				case 'l':
				case 't':
				case 'm':
				case 'c':
				case 'i':
				case 'p':
				case 'e':
				case 'k':

					// 标签之前的字符串直接添加
					addString(item.substring(next, i));

					// For type 'c' this is "[/c]"; the search starts at the opening bracket, so
					// the first later closing tag of that letter ends the tag.
					String closeSymbol = CLOSE_PRE + type + RIGHT_BRACKET;
					int closeIndex = item.indexOf(closeSymbol, i);

					// If no closing tag exists, next stays at the '[', so the whole unmatched tag
					// is later emitted as plain text.
					next = i;
					if (closeIndex != -1) {

						switch (type) {
						// Example: "[n=21]345[/n]" gives numType 0x21 = 33 and calls addNumImg
						// with Tools.getInt("345") and 33; without '=' the type is 0. A value that
						// is not hexadecimal makes Integer.parseInt throw NumberFormatException
						// out of the constructor.
						case 'n': {

							next = item.indexOf(RIGHT_BRACKET, i) + 1;
							String str = item.substring(next, closeIndex);

							String d = item.substring(i, next);
							int equalIndex = d.indexOf(EQUAL);
							int numType;
							if (equalIndex != -1) {
								numType = Integer.parseInt(d.substring(
										equalIndex + 1, d.length() - 1), 16);
							} else {
								numType = 0;
							}

							// 定位到结束标签之后
							i = closeIndex + closeSymbol.length() - 1;
							next = closeIndex + closeSymbol.length();
							addNumImg(Tools.getInt(str), numType);
						}
							break;
						// Example: "[c=ff0000]hi[/c]" adds "hi" as one red run (0xff0000); the
						// body goes to addString as literal text, so tags inside it are not
						// parsed.
						case 'c': {
							next = item.indexOf(RIGHT_BRACKET, i) + 1;

							// 根据读取到的type标签是哪种解析
							String d = item.substring(i, next);
							String s = d.substring(d.indexOf(EQUAL) + 1, d
									.length()
									- 1);
							int color = Integer.parseInt(s, 16);

							d = item.substring(next, closeIndex);
							// 重新定位
							i = closeIndex + closeSymbol.length() - 1;
							next = closeIndex + closeSymbol.length();
							addString(d, color);
						}
							break;
						// Example: "[i=2]sword[/i]" calls addImage with body "sword" and tag
						// Tools.getInt("2"); addImage then decides whether the body is an icon
						// name or a full path.
						case 'i': {
							next = item.indexOf(RIGHT_BRACKET, i) + 1;

							// 根据读取到的type标签是哪种解析
							String d = item.substring(i, next);
							String s = d.substring(d.indexOf(EQUAL) + 1, d
									.length()
									- 1);
							int tag = Tools.getInt(s);

							d = item.substring(next, closeIndex);
							// 重新定位
							i = closeIndex + closeSymbol.length() - 1;
							next = closeIndex + closeSymbol.length();
							addImage(d, tag);
						}
							break;
						// These tags carry no '=' value; the body between the opening ']' and the
						// closing tag is passed unchanged to the matching add method.
						case 'p':
						case 'e':
						case 't':
						case 'l':
						case 'm':
						case 'k': {
							// 取出标签内的内容，按标签类型分发
							i = next = item.indexOf(RIGHT_BRACKET, i) + 1;

							String d = item.substring(i, closeIndex);

							int offset = closeSymbol.length();
							// 重新定位
							i = closeIndex + offset - 1;
							next = closeIndex + offset;
							if (type == 'p') {
								addHMP(d);
							} else if (type == 'e') {
								addExp(d);
							} else if (type == 't') {
								addTime(d);
							} else if (type == 'l') {
								addLevel(d);
							} else if (type == 'm') {
								addMotion(d);
							} else if (type == 'k') {
								addKey(d);
							}
						}
							break;
						default:
							break;
						}
					}
					break;
				// With showBiaoQing, the text between '[' and the next ']' is a lookup key; a hit
				// flushes the preceding text and adds the sprite, while a miss or a missing ']'
				// leaves the bracket in the text and the scan goes on from the next character.
				default: {
					if (showBiaoQing) {
						int pos = item.indexOf(RIGHT_BRACKET, i);
						// continue restarts the while loop, not the switch.
						if (pos == -1)
							continue;

						String s = item.substring(i + 1, pos);
						ShowSprite ss = (ShowSprite) GameLogic.biaoqingList
								.get(s);

						if (ss != null) {
							addString(item.substring(next, i));
							addMotion(ss);
						} else
							continue;

						// Skips past the ']' so the key is not emitted as text.
						next = pos + 1;
						i = pos;
					} else {
						continue;
					}
					break;
				}
				}
			}

		}
		// Whatever follows the last handled tag, including any unmatched brackets, becomes white
		// text.
		addString(item.substring(next));

		// Closes the last row so itemHeight and useMaxWidth include it; an appended piece of
		// content therefore starts on a fresh row.
		if (this.needWrap) {
			for (int j = 0; j < tempVector.size(); j++) {
				itemVector.addElement(tempVector.elementAt(j));
			}
			tempVector.removeAllElements();
			this.itemHeight += perRowH;
			useMaxWidth = Math.max(useMaxWidth, totalWidth);
			totalWidth = 0;
			perRowH = 0;
		}
	}

	/**
	 * 添加一段字符
	 * 
	 * @param str
	 *            字符串
	 */
	private void addString(String str, final int color) {
		// Lays out one run of a single colour. In wrapping mode each line from
		// StringUtils.autoWrapString goes on the current row if it fits and is otherwise split
		// across rows, with a row break between consecutive lines; without wrapping, the run
		// follows the previous item on the single row.
		if (str != null) {
			// 需要换行的话
			if (this.needWrap) {
				String[] lines = StringUtils.autoWrapString(str);
				for (int k = 0; k < lines.length; k++) {
					int width = StringUtils.getFontWidth(lines[k]);
					// Fits in the space left on this row; with maxWidth 200 and totalWidth 150, a
					// line up to 50 pixels wide stays here.
					if (width <= maxWidth - totalWidth) {
						// 字符串就填在一行中
						StringItem stringItem = new StringItem(color, lines[k]);
						// The item starts at x = totalWidth and at the row's top, y = itemHeight;
						// the alignment below may move it down.
						stringItem.setItemViewX(totalWidth);
						stringItem.setItemViewY(this.itemHeight);

						// Mixed heights are aligned by anchor: with perRowH 12, a 16-high item and
						// CENTER, every item already on the row moves down getItemDViewY(4) = 2
						// and perRowH becomes 16, while a shorter item is moved down itself. TOP
						// moves nothing and BOTTOM moves the full difference.
						if (perRowH != stringItem.getItemHeight()) {
							if (perRowH < stringItem.getItemHeight()) {
								int dy = getItemDViewY(stringItem
										.getItemHeight()
										- perRowH);
								perRowH = stringItem.getItemHeight();
								// 把已有的坐标移动
								for (int i = 0; i < tempVector.size(); i++) {
									((Item) tempVector.elementAt(i))
											.addItemViewY(dy);
								}
							} else if (perRowH > stringItem.getItemHeight()) {
								stringItem.addItemViewY(getItemDViewY(perRowH
										- stringItem.getItemHeight()));
							}
						}

						tempVector.addElement(stringItem);
						totalWidth += width;
						// 计算最长的宽度
						useMaxWidth = Math.max(useMaxWidth, totalWidth);
					} else {
						// 字符串在这一行放不下: 被拆成多份
						// 得到这行剩余能放下的
						int leaveWidth = maxWidth - totalWidth;

						// 这里会递归
						String temp = StringUtils.cutString(lines[k],
								leaveWidth, false);
						// The prefix that StringUtils.cutString returns for the remaining width is
						// placed by a recursive call, which joins the current row.
						addString(temp, color);
						// The row is then finished: its items move to itemVector, its height is
						// added, and the row state is reset.
						for (int i = 0; i < tempVector.size(); i++) {
							itemVector.addElement(tempVector.elementAt(i));
						}
						tempVector.removeAllElements();
						this.itemHeight += perRowH;
						useMaxWidth = Math.max(useMaxWidth, totalWidth);
						totalWidth = 0;
						perRowH = 0;

						// The rest of the line is found by length, so this relies on temp being a
						// prefix of lines[k].
						temp = lines[k].substring(temp.length());

						// 剩余部分一行放不下时，按整行拆分
						while (StringUtils.getFontWidth(temp) > maxWidth) {
							String line1 = StringUtils.cutString(temp,
									maxWidth, false);
							StringItem stringItem = new StringItem(color, line1);
							stringItem.setItemViewX(totalWidth);
							stringItem.setItemViewY(this.itemHeight);
							itemVector.addElement(stringItem);
							// 高度会增加
							this.itemHeight += stringItem.getItemHeight();
							// 计算最长的宽度
							useMaxWidth = Math.max(useMaxWidth, totalWidth);
							// 吧这个给清空
							totalWidth = 0;
							perRowH = 0;
							// 去掉本行
							temp = temp.substring(line1.length());
						}

						// 剩余能放下
						if (temp.length() > 0) {
							StringItem stringItem = new StringItem(color, temp);
							stringItem.setItemViewX(totalWidth);
							stringItem.setItemViewY(this.itemHeight);
							tempVector.addElement(stringItem);
							perRowH = stringItem.getItemHeight();
							totalWidth = StringUtils.getFontWidth(temp);
							useMaxWidth = Math.max(useMaxWidth, totalWidth);
						}
					}
					// Every line except the last ends its row; the last one stays open so the next
					// piece of content continues beside it.
					if (k < lines.length - 1) {
						for (int i = 0; i < tempVector.size(); i++) {
							itemVector.addElement(tempVector.elementAt(i));
						}
						tempVector.removeAllElements();
						// 行数增加,总宽度不增加
						this.itemHeight += perRowH;
						useMaxWidth = Math.max(useMaxWidth, totalWidth);
						totalWidth = 0;
						perRowH = 0;
					}
				}
			} else {
				// 不需要换行的话
				int width = StringUtils.getFontWidth(str);
				StringItem stringItem = new StringItem(color, str);
				stringItem.setItemViewX(itemWidth);
				if (this.itemHeight != stringItem.getItemHeight()) {
					if (this.itemHeight < stringItem.getItemHeight()) {
						int dy = getItemDViewY(stringItem.getItemHeight()
								- this.itemHeight);
						this.itemHeight = stringItem.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < itemVector.size(); i++) {
							((Item) itemVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (this.itemHeight > stringItem.getItemHeight()) {
						stringItem.addItemViewY(getItemDViewY(this.itemHeight
								- stringItem.getItemHeight()));
					}
				}
				itemVector.addElement(stringItem);
				itemWidth += width;
			}
		}
	}

	/**
	 * 添加字符串，使用白色
	 * 
	 * @param str
	 *            字符
	 */
	private void addString(String str) {
		// Null or empty text is ignored; untagged text is drawn in white (0xffffff).
		if (str != null && str.length() != 0) {
			addString(str, 0xffffff);
		}
	}

	/**
	 * 添加图片
	 * 
	 * @param str
	 *            图片名字
	 * @param tag
	 *            图片标签类型
	 */
	private void addImage(String str, int tag) {
		// Tags 1 and 2 name an icon and become the path "icon/<name>.hf"; for example, body
		// "axe|5" with tag 1 uses "icon/axe.hf". Tag 3 uses the body as a path with ".png"
		// rewritten to ".hf". Any other tag, or a path for which Resources.getParagraphShowImage
		// returns null, adds nothing.
		if (this.needWrap) {
			if (tag == 1) {
				String[] temp = StringUtils.split(str, "|");
				if (temp.length <= 0)
					return;
				str = "icon/" + temp[0] + ".hf";
				tag = 3;
			} else if (tag == 2) {
				str = "icon/" + str + ".hf";
				tag = 3;
			}
			if (Resources.getParagraphShowImage(StringUtils.replaceAll(str,
					".png", ".hf")) != null
					&& tag == 3) {
				ImageItem imageItem = new ImageItem(StringUtils.replaceAll(str,
						".png", ".hf"));
				int width = imageItem.getItemWidth();
				// Same placement and anchor alignment as for text; images are never split.
				if (width <= maxWidth - totalWidth) {
					imageItem.setItemViewX(totalWidth);
					imageItem.setItemViewY(itemHeight);
					if (perRowH != imageItem.getItemHeight()) {
						if (perRowH < imageItem.getItemHeight()) {
							int dy = getItemDViewY(imageItem.getItemHeight()
									- perRowH);
							perRowH = imageItem.getItemHeight();
							// 把已有的坐标移动
							for (int i = 0; i < tempVector.size(); i++) {
								((Item) tempVector.elementAt(i))
										.addItemViewY(dy);
							}
						} else if (perRowH > imageItem.getItemHeight()) {
							imageItem.addItemViewY(getItemDViewY(perRowH
									- imageItem.getItemHeight()));
						}
					}
					tempVector.addElement(imageItem);
					totalWidth += width;
					// 计算最长的宽度
					useMaxWidth = Math.max(useMaxWidth, totalWidth);
				} else {
					// An image that does not fit ends the current row and starts the next one at x
					// 0, even when it is wider than maxWidth.
					for (int i = 0; i < tempVector.size(); i++) {
						itemVector.addElement(tempVector.elementAt(i));
					}
					tempVector.removeAllElements();
					itemHeight += perRowH;
					useMaxWidth = Math.max(useMaxWidth, totalWidth);
					totalWidth = 0;
					perRowH = 0;
					imageItem.setItemViewX(totalWidth);
					imageItem.setItemViewY(itemHeight);
					tempVector.addElement(imageItem);
					perRowH = imageItem.getItemHeight();
					totalWidth = width;
					useMaxWidth = Math.max(useMaxWidth, totalWidth);
				}
			}
		} else {
			if (tag == 1) {
				String[] temp = StringUtils.split(str, "|");
				if (temp.length <= 0)
					return;
				// As in the wrapped form, tag 1 takes the part before the first '|' as an icon name.
				str = "icon/" + temp[0] + ".hf";
				tag = 3;
			} else if (tag == 2) {
				str = "icon/" + str + ".hf";
				tag = 3;
			}
			// Same lookup as in the wrapped form; the image is then appended on the single row.
			if (Resources.getParagraphShowImage(StringUtils.replaceAll(str,
					".png", ".hf")) != null
					&& tag == 3) {
				ImageItem imageItem = new ImageItem(StringUtils.replaceAll(str,
						".png", ".hf"));
				int width = imageItem.getItemWidth();
				imageItem.setItemViewX(itemWidth);
				if (this.itemHeight != imageItem.getItemHeight()) {
					if (this.itemHeight < imageItem.getItemHeight()) {
						int dy = getItemDViewY(imageItem.getItemHeight()
								- this.itemHeight);
						this.itemHeight = imageItem.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < itemVector.size(); i++) {
							((Item) itemVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (this.itemHeight > imageItem.getItemHeight()) {
						imageItem
								.addItemViewY(getItemDViewY(this.itemHeight
										- imageItem.getItemHeight()));
					}
				}
				itemVector.addElement(imageItem);
				itemWidth += width;
			}
		}
	}

	/**
	 * 增加HMP需要显示的item
	 * 
	 * @param temp
	 *            以','分隔的四个参数
	 */
	private void addHMP(String temp) {
		// The body needs four comma-separated values, type, num, color and ox, each read by
		// Tools.getInt; if the split gives fewer than four parts, the array access throws
		// ArrayIndexOutOfBoundsException.
		String[] s = StringUtils.split(temp, ",");
		int type = Tools.getInt(s[0]);
		int num = Tools.getInt(s[1]);
		int color = Tools.getInt(s[2]);
		int ox = Tools.getInt(s[3]);
		HMPItem item = new HMPItem(type, num, color, ox, false);
		int width = item.getItemWidth();
		// Every fixed-size item uses this placement pattern: it sits beside the row's items with
		// anchor alignment if it fits, or else the row is flushed and a new row starts holding
		// only this item; without wrapping, it is appended after the previous item on the single
		// row.
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				item.setItemViewX(totalWidth);
				item.setItemViewY(itemHeight);
				if (perRowH != item.getItemHeight()) {
					if (perRowH < item.getItemHeight()) {
						int dy = getItemDViewY(item.getItemHeight() - perRowH);
						perRowH = item.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > item.getItemHeight()) {
						item.addItemViewY(getItemDViewY(perRowH
								- item.getItemHeight()));
					}
				}
				tempVector.addElement(item);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				item.setItemViewX(totalWidth);
				item.setItemViewY(itemHeight);
				tempVector.addElement(item);
				perRowH = item.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			item.setItemViewX(itemWidth);
			if (this.itemHeight != item.getItemHeight()) {
				if (this.itemHeight < item.getItemHeight()) {
					int dy = getItemDViewY(item.getItemHeight()
							- this.itemHeight);
					this.itemHeight = item.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > item.getItemHeight()) {
					item.addItemViewY(getItemDViewY(this.itemHeight
							- item.getItemHeight()));
				}
			}
			itemVector.addElement(item);
			itemWidth += width;
		}
	}

	/**
	 * 增加EXP需要显示的item
	 * 
	 * @param temp
	 *            以','分隔的原值和增长值
	 */
	private void addExp(String temp) {
		// Body is the old value and the increase, such as "120,30"; fewer than two parts throws
		// ArrayIndexOutOfBoundsException.
		String[] s = StringUtils.split(temp, ",");
		int old = Tools.getInt(s[0]);
		int add = Tools.getInt(s[1]);
		ExpItem exp = new ExpItem(old, add);
		int width = exp.getItemWidth();
		// Same placement as addHMP.
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				exp.setItemViewX(totalWidth);
				exp.setItemViewY(itemHeight);
				if (perRowH != exp.getItemHeight()) {
					if (perRowH < exp.getItemHeight()) {
						int dy = getItemDViewY(exp.getItemHeight() - perRowH);
						perRowH = exp.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > exp.getItemHeight()) {
						exp.addItemViewY(getItemDViewY(perRowH
								- exp.getItemHeight()));
					}
				}
				tempVector.addElement(exp);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				exp.setItemViewX(totalWidth);
				exp.setItemViewY(itemHeight);
				tempVector.addElement(exp);
				perRowH = exp.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			exp.setItemViewX(itemWidth);
			if (this.itemHeight != exp.getItemHeight()) {
				if (this.itemHeight < exp.getItemHeight()) {
					int dy = getItemDViewY(exp.getItemHeight()
							- this.itemHeight);
					this.itemHeight = exp.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > exp.getItemHeight()) {
					exp.addItemViewY(getItemDViewY(this.itemHeight
							- exp.getItemHeight()));
				}
			}
			itemVector.addElement(exp);
			itemWidth += width;
		}
	}

	/**
	 * 增加Level需要显示的item
	 * 
	 */
	private void addLevel(String temp) {
		LevelItem level;
		// 如果temp中包含','说明有多个参数
		if (temp.indexOf(",") == -1) {
			level = new LevelItem(Tools.getInt(temp));
		} else {
			String[] s = StringUtils.split(temp, ",");
			switch (s.length) {
			case 1:
				level = new LevelItem(Tools.getInt(s[0]));
				break;
			case 2:
				level = new LevelItem(Tools.getInt(s[0]), Tools.getInt(s[1]));
				break;
			default:
				return;
			}

		}

		int width = level.getItemWidth();
		// Same placement as addHMP.
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				level.setItemViewX(totalWidth);
				level.setItemViewY(itemHeight);
				if (perRowH != level.getItemHeight()) {
					if (perRowH < level.getItemHeight()) {
						int dy = getItemDViewY(level.getItemHeight() - perRowH);
						perRowH = level.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > level.getItemHeight()) {
						level.addItemViewY(getItemDViewY(perRowH
								- level.getItemHeight()));
					}
				}
				tempVector.addElement(level);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				level.setItemViewX(totalWidth);
				level.setItemViewY(itemHeight);
				tempVector.addElement(level);
				perRowH = level.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			level.setItemViewX(itemWidth);
			if (this.itemHeight != level.getItemHeight()) {
				if (this.itemHeight < level.getItemHeight()) {
					int dy = getItemDViewY(level.getItemHeight()
							- this.itemHeight);
					this.itemHeight = level.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > level.getItemHeight()) {
					level.addItemViewY(getItemDViewY(this.itemHeight
							- level.getItemHeight()));
				}
			}
			itemVector.addElement(level);
			itemWidth += width;
		}
	}

	/**
	 * 增加time需要显示的item 数字与数字之间留有分隔符
	 * 
	 */
	private void addTime(String temp) {
		// Up to three parts: time, text before and text after. Each missing part stays "" because
		// the index exception is caught, so body "3600" gives empty before and after texts.
		String[] s = StringUtils.split(temp, ",");
		String time = "";
		try {
			time = s[0];
			// 数组下标可能不存在,抛出异常,可以直接无视
		} catch (Exception e) {

		}
		String before = "";
		try {
			before = s[1];
		} catch (Exception e) {

		}
		String after = "";
		try {
			after = s[2];
		} catch (Exception e) {

		}
		// The time part is read as a long by Tools.getLong.
		ClockItem clock = new ClockItem(Tools.getLong(time), before, after);

		int width = clock.getItemWidth();
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				clock.setItemViewX(totalWidth);
				clock.setItemViewY(itemHeight);
				if (perRowH != clock.getItemHeight()) {
					if (perRowH < clock.getItemHeight()) {
						int dy = getItemDViewY(clock.getItemHeight() - perRowH);
						perRowH = clock.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > clock.getItemHeight()) {
						clock.addItemViewY(getItemDViewY(perRowH
								- clock.getItemHeight()));
					}
				}
				tempVector.addElement(clock);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				clock.setItemViewX(totalWidth);
				clock.setItemViewY(itemHeight);
				tempVector.addElement(clock);
				perRowH = clock.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			clock.setItemViewX(itemWidth);
			if (this.itemHeight != clock.getItemHeight()) {
				if (this.itemHeight < clock.getItemHeight()) {
					int dy = getItemDViewY(clock.getItemHeight()
							- this.itemHeight);
					this.itemHeight = clock.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > clock.getItemHeight()) {
					clock.addItemViewY(getItemDViewY(this.itemHeight
							- clock.getItemHeight()));
				}
			}
			itemVector.addElement(clock);
			itemWidth += width;
		}
	}

	/**
	 * 增加数字图片需要显示的item
	 */
	private void addNumImg(int imgType, int type) {
		// The '=' value of an [n] tag is split into nibbles: 0x21 gives 1 from the low four bits
		// and 2 from the next four, and any bits above 0xff are dropped.
		NumItem num = new NumItem(imgType, type & 0xf, (type & 0xf0) >> 4);
		int width = num.getItemWidth();
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				num.setItemViewX(totalWidth);
				num.setItemViewY(itemHeight);
				if (perRowH != num.getItemHeight()) {
					if (perRowH < num.getItemHeight()) {
						int dy = getItemDViewY(num.getItemHeight() - perRowH);
						perRowH = num.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > num.getItemHeight()) {
						num.addItemViewY(getItemDViewY(perRowH
								- num.getItemHeight()));
					}
				}
				tempVector.addElement(num);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				num.setItemViewX(totalWidth);
				num.setItemViewY(itemHeight);
				tempVector.addElement(num);
				perRowH = num.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			num.setItemViewX(itemWidth);
			if (this.itemHeight != num.getItemHeight()) {
				if (this.itemHeight < num.getItemHeight()) {
					int dy = getItemDViewY(num.getItemHeight()
							- this.itemHeight);
					this.itemHeight = num.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > num.getItemHeight()) {
					num.addItemViewY(getItemDViewY(this.itemHeight
							- num.getItemHeight()));
				}
			}
			itemVector.addElement(num);
			itemWidth += width;
		}
	}

	/**
	 * 增加快捷键需要显示的item
	 * 
	 * @param id
	 *            快捷键id
	 */
	private void addKey(String id) {
		// The whole tag body is the key id; placement is as in addHMP.
		KeyItem key = new KeyItem(id);
		int width = key.getItemWidth();
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				key.setItemViewX(totalWidth);
				key.setItemViewY(itemHeight);
				if (perRowH != key.getItemHeight()) {
					if (perRowH < key.getItemHeight()) {
						int dy = getItemDViewY(key.getItemHeight() - perRowH);
						perRowH = key.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > key.getItemHeight()) {
						key.addItemViewY(getItemDViewY(perRowH
								- key.getItemHeight()));
					}
				}
				tempVector.addElement(key);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				key.setItemViewX(totalWidth);
				key.setItemViewY(itemHeight);
				tempVector.addElement(key);
				perRowH = key.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			key.setItemViewX(itemWidth);
			if (this.itemHeight != key.getItemHeight()) {
				if (this.itemHeight < key.getItemHeight()) {
					int dy = getItemDViewY(key.getItemHeight()
							- this.itemHeight);
					this.itemHeight = key.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > key.getItemHeight()) {
					key.addItemViewY(getItemDViewY(this.itemHeight
							- key.getItemHeight()));
				}
			}
			itemVector.addElement(key);
			itemWidth += width;
		}
	}

	/**
	 * 动画类型
	 * 
	 * @param temp
	 *            需要显示的动画
	 */
	private void addMotion(String temp) {
		// Placement is as in addHMP.
		MotionItem motion_item = new MotionItem(temp);
		int width = motion_item.getItemWidth();
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				motion_item.setItemViewX(totalWidth);
				motion_item.setItemViewY(itemHeight);
				if (perRowH != motion_item.getItemHeight()) {
					if (perRowH < motion_item.getItemHeight()) {
						int dy = getItemDViewY(motion_item.getItemHeight()
								- perRowH);
						perRowH = motion_item.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > motion_item.getItemHeight()) {
						motion_item.addItemViewY(getItemDViewY(perRowH
								- motion_item.getItemHeight()));
					}
				}
				tempVector.addElement(motion_item);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				motion_item.setItemViewX(totalWidth);
				motion_item.setItemViewY(itemHeight);
				tempVector.addElement(motion_item);
				perRowH = motion_item.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			motion_item.setItemViewX(itemWidth);
			if (this.itemHeight != motion_item.getItemHeight()) {
				if (this.itemHeight < motion_item.getItemHeight()) {
					int dy = getItemDViewY(motion_item.getItemHeight()
							- this.itemHeight);
					this.itemHeight = motion_item.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > motion_item.getItemHeight()) {
					motion_item.addItemViewY(getItemDViewY(this.itemHeight
							- motion_item.getItemHeight()));
				}
			}
			itemVector.addElement(motion_item);
			itemWidth += width;
		}

	}

	/**
	 * Emoticon form, fed from GameLogic.biaoqingList by parser; it lays out the same way as
	 * addMotion(String).
	 */
	private void addMotion(ShowSprite ss) {
		MotionItem motion_item = new MotionItem(ss);
		int width = motion_item.getItemWidth();
		if (this.needWrap) {
			if (width <= maxWidth - totalWidth) {
				motion_item.setItemViewX(totalWidth);
				motion_item.setItemViewY(itemHeight);
				if (perRowH != motion_item.getItemHeight()) {
					if (perRowH < motion_item.getItemHeight()) {
						int dy = getItemDViewY(motion_item.getItemHeight()
								- perRowH);
						perRowH = motion_item.getItemHeight();
						// 把已有的坐标移动
						for (int i = 0; i < tempVector.size(); i++) {
							((Item) tempVector.elementAt(i)).addItemViewY(dy);
						}
					} else if (perRowH > motion_item.getItemHeight()) {
						motion_item.addItemViewY(getItemDViewY(perRowH
								- motion_item.getItemHeight()));
					}
				}
				tempVector.addElement(motion_item);
				totalWidth += width;
				// 计算最长的宽度
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			} else {
				for (int i = 0; i < tempVector.size(); i++) {
					itemVector.addElement(tempVector.elementAt(i));
				}
				tempVector.removeAllElements();
				this.itemHeight += perRowH;
				totalWidth = 0;
				perRowH = 0;
				motion_item.setItemViewX(totalWidth);
				motion_item.setItemViewY(itemHeight);
				tempVector.addElement(motion_item);
				perRowH = motion_item.getItemHeight();
				totalWidth = width;
				useMaxWidth = Math.max(useMaxWidth, totalWidth);
			}
		} else {
			motion_item.setItemViewX(itemWidth);
			if (this.itemHeight != motion_item.getItemHeight()) {
				if (this.itemHeight < motion_item.getItemHeight()) {
					int dy = getItemDViewY(motion_item.getItemHeight()
							- this.itemHeight);
					this.itemHeight = motion_item.getItemHeight();
					// 把已有的坐标移动
					for (int i = 0; i < itemVector.size(); i++) {
						((Item) itemVector.elementAt(i)).addItemViewY(dy);
					}
				} else if (this.itemHeight > motion_item.getItemHeight()) {
					motion_item.addItemViewY(getItemDViewY(this.itemHeight
							- motion_item.getItemHeight()));
				}
			}
			itemVector.addElement(motion_item);
			itemWidth += width;
		}

	}

	/**
	 * 根据当前的anchor来更改类中的dy值
	 * 
	 * @param dy
	 * @return 按对齐方式调整后的dy
	 */
	private int getItemDViewY(int dy) {
		// Turns a height difference into how far the shorter content moves down: 0 for TOP or an
		// unknown anchor, half for CENTER (5 gives 2, since int division drops the remainder), and
		// all of it for BOTTOM.
		switch (anchor) {
		case TOP:
			dy = 0;
			break;
		case CENTER:
			dy = dy / 2;
			break;
		case BOTTOM:
			break;
		default:
			dy = 0;
			break;
		}

		return dy;
	}

	// 以下是外部接口

	/**
	 * 画item
	 * 
	 * @param g
	 *            画笔
	 * @param dx
	 *            item起始x坐标
	 * @param dy
	 *            item起始y坐标
	 * @param reverseColor
	 *            渲染的颜色极性
	 * 
	 */
	public void itemPaint(Graphics g, int dx, int dy, final boolean reverseColor) {
		// Only itemVector is drawn. Each child's stored offset is added to the origin given by the
		// dx and dy parameters, shifted right by the field this.dx from setToRight, and moved down
		// by Stage.rowDh when moreHeight is set.
		for (int i = 0; i < itemVector.size(); i++) {
			Item item = (Item) itemVector.elementAt(i);
			int paintX = item.getItemViewX() + dx;
			paintX += this.dx;
			int paintY = dy + item.getItemViewY();
			if (moreHeight)
				paintY += Stage.rowDh;
			item.itemPaint(g, paintX, paintY, false);
		}
	}

	/**
	 * 段落的高度
	 * 
	 * @return 段落的高度
	 */
	public int getItemHeight() {
		// 段落上下各留 Stage.rowDh 的间隔
		return itemHeight + Stage.rowDh * 2;
	}

	public boolean canBeSelected() {
		return canBeSelected;
	}

	/**
	 * Key and pointer presses have no effect on a paragraph.
	 */
	@Override
	public void itemKeyPressed(int keyCode, int action) {

	}

	@Override
	public void itemPointerPressed(int x, int y) {
	}

	/**
	 * 获得段落的原始内容，原始内容包含各种特殊定义的标签
	 * 
	 * @return content 该段落的原始内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 添加段落的原始内容
	 * 
	 * @param content
	 *            追加的内容
	 * @return 增加的高度
	 */
	public int appendContent(String content) {
		// Only the new piece is parsed, continuing from the current layout state; the return value
		// is the growth of itemHeight, so 30 before and 44 after gives 14. In wrapping mode the
		// piece starts on a new row; without wrapping it continues along the same row, and the
		// result is non-zero only when a taller item raises that row.
		this.content += content;
		int height = itemHeight;
		parser(content);
		return itemHeight - height;
	}

	/**
	 * 每一段间留有空白高度
	 * 
	 * @param moreHeight
	 */
	public void setMoreHeight(boolean moreHeight) {
		// This changes drawing only; getItemHeight still counts both margins.
		this.moreHeight = moreHeight;
	}

	/**
	 * 获得段落实际用的宽度，当原意是让文字靠右显示的时候，需要知道实际用了多少去定位
	 * 
	 * @return 实际使用的最大宽度
	 */
	public int getUseWidth() {
		// Width of the widest wrapped row; appendContent can raise it.
		return useMaxWidth;
	}

	/**
	 * The shift is three times StringUtils.CFW, capped at the free space itemWidth - useMaxWidth;
	 * with CFW 12, itemWidth 200 and useMaxWidth 190, 36 is capped to 10. It reads useMaxWidth at
	 * call time, so content appended later is only accounted for when this is called again.
	 */
	public void setToRight() {
		dx = StringUtils.CFW * 3;
		if (itemWidth - useMaxWidth < dx) {
			dx = itemWidth - useMaxWidth;
		}
	}

}
