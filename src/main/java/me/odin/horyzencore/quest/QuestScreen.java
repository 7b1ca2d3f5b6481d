/*
 * Draws a client-side quest board from one server snapshot (`QuestPackets.BoardS2C`) and turns
 * clicks on it into action packets sent back to the server. `accept` either opens a new screen or
 * hands a fresh snapshot to the open one; `update` stores it, timestamps it and recomputes the
 * layout. Each render pass draws the header, then one column per list (cards, reward strips, bonus
 * strip) in a scaled pose. While drawing, it refills the `regions` and `buttons` lists, which the
 * hover tooltips at the end of render and the next mouse click then read. Every click goes out as
 * a CLAIM or REROLL packet naming a list and an index, and nothing in this screen changes the
 * snapshot itself.
 */
package me.odin.horyzencore.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.odin.horyzencore.Horyzencore;
import me.odin.horyzencore.tooltip.HoryzenTooltip;
import me.odin.horyzencore.ui.EldenUI;
import me.odin.horyzencore.util.RewardBundle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The quest board: daily and weekly columns side by side. Reward items
 * show tooltips on hover; short bars and plain labels carry progress.
 */
@OnlyIn(Dist.CLIENT)
public class QuestScreen extends Screen {

	// The board lays out at a fixed natural size and scales down to fit
	// the screen.
	private static final int COL_W = 214;
	private static final int GAP = 10;
	private static final int PAD = 10;
	/**
	 * Natural board width: 214 * 2 + 10 + 10 * 2 = 458 pixels, before any scaling in `layout`.
	 */
	private static final int PANEL_W = COL_W * 2 + GAP + PAD * 2;
	private static final int HEADER_H = 26;
	private static final int SECTION_H = 18;
	private static final int CARD_H = 46;
	private static final int CARD_GAP = 4;
	private static final int BONUS_H = 30;
	private static final int BTN_W = 52;
	private static final int BTN_H = 16;
	private static final int STRIP_H = 16;

	private static final int TEXT = 0xFFE4DAC2;
	private static final int MUTED = 0xFFA0957F;
	private static final int DONE = 0xFFEACF8E;
	private static final int GOLD = 0xFFEACF8E;
	private static final int CARD_BG = 0xC0110F0C;
	private static final int CARD_EDGE = 0xFF2E281F;
	private static final int CARD_DONE_EDGE = 0xFF8A7444;
	private static final int CARD_CLAIMED_BG = 0xA00A0907;
	private static final int STRIP_BG = 0xFF0C0B09;
	private static final int STRIP_EDGE = 0xFF3A3224;
	private static final int STRIP_READY_EDGE = 0xFFC8A862;

	/**
	 * Latest snapshot from the server; null until the constructor's `update` call, and the render
	 * and click paths check it.
	 */
	private QuestPackets.BoardS2C board;
	/**
	 * Wall-clock time the snapshot arrived, so the reset timers can count down between snapshots
	 * without new packets.
	 */
	private long receivedAt;

	/**
	 * At most 1; drawing multiplies coordinates by it, and mouse input divides by it to reach
	 * board space.
	 */
	private float scale = 1f;
	private int left, top, panelH;

	/**
	 * Keyed by the raw id string, including ids that failed to resolve, so a bad id is parsed only
	 * once.
	 */
	private final Map<String, ItemStack> iconCache = new HashMap<>();
	/**
	 * Rebuilt on every render pass, in the order things are drawn; a mouse position is matched
	 * against these boxes in scaled board coordinates.
	 */
	private final List<Region> regions = new ArrayList<>();
	/**
	 * Filled during render and read by the next click, so only buttons drawn in the last frame can
	 * be clicked.
	 */
	private final List<Button> buttons = new ArrayList<>();

	// Icon drawn beside coin amounts on reward strips.
	private final ItemStack coinIcon = new ItemStack(Items.f_42587_);

	/** A hover target: a drawn slot, or synthetic text (coins). */
	private record Region(int x, int y, int w, int h, @Nullable ItemStack stack, @Nullable Component text) {
		/**
		 * Half-open box: the left and top edges count as inside, the right and bottom edges do
		 * not.
		 */
		boolean contains(double mx, double my) {
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	private record Button(int x, int y, int w, int h, Runnable action) {
		boolean contains(double mx, double my) {
			return mx >= x && mx < x + w && my >= y && my < y + h;
		}
	}

	public QuestScreen(QuestPackets.BoardS2C board) {
		super(Component.m_237113_("Quest Board"));
		update(board);
	}

	/** Opens the board, or refreshes it if it's already up. */
	public static void accept(QuestPackets.BoardS2C board) {
		// Reusing an open board keeps its icon cache and resets its timers from the new snapshot,
		// instead of building a new screen.
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91080_ instanceof QuestScreen open) {
			open.update(board);
		} else {
			mc.m_91152_(new QuestScreen(board));
		}
	}

	/**
	 * Can run before the screen has a size; `layout` then returns early and runs again from the
	 * init override.
	 */
	public void update(QuestPackets.BoardS2C board) {
		this.board = board;
		this.receivedAt = System.currentTimeMillis();
		layout();
	}

	@Override
	protected void m_7856_() {
		// Runs again whenever the screen re-initializes, so the scale and centering follow the
		// current screen size.
		layout();
	}

	private void layout() {
		// A zero or negative width would give a scale of zero or below, so the layout waits for a
		// real size.
		if (board == null || f_96543_ <= 0) {
			return;
		}
		// Both columns use the taller list's row count, so their bottoms, and the bonus strips,
		// line up.
		int rows = Math.max(board.daily.size(), board.weekly.size());
		boolean anyBonus = !board.dailyBonus.isEmpty() || !board.weeklyBonus.isEmpty();
		// Example: 3 rows, a bonus and at the NPC gives 26 + 18 + 3 * 50 + 34 + 6 = 234; away from
		// the NPC the extra 20 makes room for the hint line.
		panelH = HEADER_H
				+ SECTION_H
				+ rows * (CARD_H + CARD_GAP)
				+ (anyBonus ? BONUS_H + 4 : 0)
				+ (board.atNpc ? 6 : 20);

		// Keeps a 4-pixel margin on each side and never scales up. A 400-wide screen gives (400 -
		// 8) / 458 ≈ 0.856, unless the height allows even less.
		scale = Math.min(1f, Math.min((f_96543_ - 8) / (float) PANEL_W, (f_96544_ - 8) / (float) panelH));
		// Centers in scaled units. At width 400 and scale 0.856: (467.3 - 458) / 2 = 4.67,
		// truncated to 4.
		left = (int) ((f_96543_ / scale - PANEL_W) / 2f);
		top = (int) ((f_96544_ / scale - panelH) / 2f);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
		// The screen closes when the key matches that key mapping from the options; any other key
		// goes to the base screen.
		if (f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
			m_7379_();
			return true;
		}
		return super.m_7933_(keyCode, scanCode, modifiers);
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		EldenUI.backdrop(g, f_96543_, f_96544_);
		if (board == null) {
			return;
		}
		// Cleared here so that boxes from the previous frame, or from an older snapshot with other
		// indices, cannot be hovered or clicked.
		regions.clear();
		buttons.clear();

		// Everything below draws in scaled space; clicks and tooltips
		// convert their coordinates into it.
		double mx = mouseX / scale;
		double my = mouseY / scale;

		// Pushed and scaled once for the whole board; the matching pop must come before the
		// tooltips, which use raw mouse coordinates.
		var pose = g.m_280168_();
		pose.m_85836_();
		pose.m_85841_(scale, scale, 1f);

		EldenUI.panel(g, left, top, left + PANEL_W, top + panelH);
		g.m_280056_(f_96547_, "QUEST BOARD", left + PAD + 2, top + 8, 0xFFF5EEDC, false);
		EldenUI.divider(g, left + PAD, left + PANEL_W - PAD, top + HEADER_H - 5);

		drawHeaderRight(g, mx, my);

		// Live reset timers: ticked down from when the snapshot arrived.
		long elapsed = System.currentTimeMillis() - receivedAt;
		int colY = top + HEADER_H;
		// Clamped at zero so a timer that ran out before the next snapshot shows the minimum, not
		// a negative time.
		drawColumn(g, false, left + PAD, colY, mx, my, Math.max(0, board.dailyResetMs - elapsed));
		drawColumn(g, true, left + PAD + COL_W + GAP, colY, mx, my, Math.max(0, board.weeklyResetMs - elapsed));

		if (!board.atNpc) {
			String hint = "Claim rewards and reroll at Questmaster Orin in the lobby.";
			g.m_280056_(f_96547_, hint, left + (PANEL_W - f_96547_.m_92895_(hint)) / 2,
					top + panelH - 14, MUTED, false);
		}

		// From here on, drawing is in screen space again: the tooltip calls below take the
		// unscaled mouseX and mouseY, while the hit tests still use mx and my.
		pose.m_85849_();

		// Hover targets last so their popups draw over everything.
		for (Region r : regions) {
			// Only one tooltip is drawn per frame: the first region in draw order that contains
			// the pointer.
			if (!r.contains(mx, my)) {
				continue;
			}
			if (r.stack() != null) {
				g.m_280153_(f_96547_, r.stack(), mouseX, mouseY);
			} else if (r.text() != null) {
				HoryzenTooltip.render(g, f_96547_,
						List.of(r.text(), Component.m_237113_("Paid out when you claim the quest.")),
						mouseX, mouseY, 0xEACF8E);
			}
			break;
		}
	}

	/** Header right side: completion count, or the bulk-claim button at the NPC. */
	private void drawHeaderRight(GuiGraphics g, double mx, double my) {
		// Counts quests that are complete but not yet claimed, across both lists.
		int claimable = countClaimable(board.daily) + countClaimable(board.weekly);
		int right = left + PANEL_W - PAD;
		// The bulk button appears only at the NPC and only with two or more claimable quests; with
		// one, the card's own Claim button is enough.
		if (board.atNpc && claimable >= 2) {
			String label = "Claim all (" + claimable + ")";
			int w = f_96547_.m_92895_(label) + 12;
			int x = right - w;
			int y = top + 4;
			drawButton(g, x, y, w, 16, label, true, mx, my);
			buttons.add(new Button(x, y, w, 16, this::claimAll));
		} else {
			int done = countDone(board.daily) + countDone(board.weekly);
			int total = board.daily.size() + board.weekly.size();
			String summary = done + " of " + total + " completed";
			g.m_280056_(f_96547_, summary, right - f_96547_.m_92895_(summary), top + 8, MUTED, false);
		}
	}

	/** One column: heading rail, cards, the all-complete bonus strip. */
	private void drawColumn(GuiGraphics g, boolean weekly, int x, int y, double mx, double my, long resetMs) {
		List<QuestPackets.Entry> entries = weekly ? board.weekly : board.daily;
		String title = weekly ? "Weekly" : "Daily";
		String label = title.toUpperCase(java.util.Locale.ROOT);
		g.m_280056_(f_96547_, label, x, y + 2, TEXT, false);
		String count = countDone(entries) + "/" + entries.size();
		g.m_280056_(f_96547_, count, x + f_96547_.m_92895_(label) + 6, y + 2, MUTED, false);

		String info = "resets in " + formatDuration(resetMs);
		// Rerolls apply only to the daily column and show only while some are left.
		if (!weekly && board.rerollsLeft > 0) {
			info = board.rerollsLeft + (board.rerollsLeft == 1 ? " reroll" : " rerolls") + ", " + info;
		}
		drawSmallRight(g, info, x + COL_W, y + 3, MUTED);

		EldenUI.trailLine(g, x, x + COL_W, y + SECTION_H - 5, EldenUI.withAlpha(STRIP_READY_EDGE, 0x90));

		int cardY = y + SECTION_H;
		for (int i = 0; i < entries.size(); i++) {
			drawCard(g, entries.get(i), weekly, i, x, cardY, mx, my);
			cardY += CARD_H + CARD_GAP;
		}

		// All-complete bonus, pinned to the column's natural bottom so
		// bonuses line up across columns.
		int rows = Math.max(board.daily.size(), board.weekly.size());
		// The bonus position comes from the shared row count, not this column's own cards, so a
		// shorter column leaves a gap above its bonus.
		int bonusY = y + SECTION_H + rows * (CARD_H + CARD_GAP);
		RewardBundle bonus = weekly ? board.weeklyBonus : board.dailyBonus;
		if (!bonus.isEmpty()) {
			boolean claimed = weekly ? board.weeklyBonusClaimed : board.dailyBonusClaimed;
			drawBonus(g, x, bonusY, entries, bonus, claimed);
		}
	}

	private void drawCard(GuiGraphics g, QuestPackets.Entry e, boolean weekly, int index, int x, int y, double mx, double my) {
		boolean claimed = e.claimed();
		boolean complete = e.complete();
		int right = x + COL_W;
		// A gold edge marks complete but unclaimed cards; claimed cards get the darker fill.
		frame(g, x, y, COL_W, CARD_H, complete && !claimed ? CARD_DONE_EDGE : CARD_EDGE, claimed ? CARD_CLAIMED_BG : CARD_BG);
		// Status rail: gold when done, dark when claimed, dim otherwise.
		g.m_280509_(x + 1, y + 1, x + 2, y + CARD_H - 1, claimed ? 0xFF2A251C : complete ? 0xFFEACF8E : 0xFF6E5A33);

		// Icon — drawn flat; quest icons aren't inventory items to hover.
		g.m_280480_(stack(e.icon(), 1), x + 6, y + 5);

		int titleColor = claimed ? MUTED : complete ? DONE : TEXT;
		String title = trim(e.title(), COL_W - 34);
		g.m_280056_(f_96547_, title, x + 26, y + 6, titleColor, false);

		// The bar fills from progress clamped to target, and a target of zero or below counts as
		// full. For example, progress 7 of 5 draws a full bar.
		EldenUI.bar(g, x + 26, y + 19, x + 26 + 142, y + 22,
				e.target() <= 0 ? 1f : Math.min(e.progress(), e.target()) / (float) e.target(),
				complete ? 0xEACF8E : 0xA88A4E);
		// The label uses the same clamp, so 7 of 5 reads "5/5".
		String progress = Math.min(e.progress(), e.target()) + "/" + e.target();
		g.m_280056_(f_96547_, progress, right - 8 - f_96547_.m_92895_(progress), y + 16,
				complete ? DONE : MUTED, false);

		// Reward strip + right-aligned action.
		int stripX = x + 26, stripY = y + 26;
		int stripW = 124;
		drawRewardStrip(g, e.reward(), stripX, stripY, stripW, complete && !claimed, claimed);

		// The action slot sits 8 pixels in from the right edge, on the same row as the reward
		// strip.
		int bx = right - 8 - BTN_W;
		if (claimed) {
			centered(g, "Claimed", bx, stripY, BTN_W, MUTED);
		} else if (complete) {
			if (board.atNpc) {
				drawButton(g, bx, stripY, BTN_W, BTN_H, "Claim", true, mx, my);
				buttons.add(new Button(bx, stripY, BTN_W, BTN_H, () -> send(QuestPackets.Action.CLAIM, weekly, index)));
			} else {
				centered(g, "Ready", bx, stripY, BTN_W, DONE);
			}
		} else if (!weekly && board.atNpc && board.rerollsLeft > 0) {
			drawButton(g, bx, stripY, BTN_W, BTN_H, "Reroll", false, mx, my);
			buttons.add(new Button(bx, stripY, BTN_W, BTN_H, () -> send(QuestPackets.Action.REROLL, false, index)));
		}
	}

	private void drawBonus(GuiGraphics g, int x, int y, List<QuestPackets.Entry> entries, RewardBundle bonus, boolean claimed) {
		frame(g, x, y, COL_W, 28, claimed ? 0xFF2A251C : STRIP_EDGE, claimed ? CARD_CLAIMED_BG : 0xD0141109);
		g.m_280056_(f_96547_, "Complete all", x + 8, y + 5, claimed ? MUTED : TEXT, false);
		// Counts claimed quests, not completed ones, so the bonus reads as ready only after every
		// quest in the column has been claimed.
		int claimedCount = 0;
		for (QuestPackets.Entry e : entries) {
			if (e.claimed()) {
				claimedCount++;
			}
		}
		String state = claimed ? "Bonus received" : claimedCount + "/" + entries.size() + " claimed";
		drawSmall(g, state, x + 8, y + 17, claimed ? DONE : MUTED);

		int stripW = Math.min(124, rewardWidth(bonus) + 4);
		// An empty list never counts as ready, even though 0 >= 0.
		boolean ready = !claimed && claimedCount >= entries.size() && !entries.isEmpty();
		drawRewardStrip(g, bonus, x + COL_W - 6 - stripW, y + 6, stripW, ready, claimed);
	}

	/** Coins + item stacks in a compact inscribed strip; hovering items pops tooltips. */
	private void drawRewardStrip(GuiGraphics g, RewardBundle reward, int x, int y, int w, boolean ready, boolean claimed) {
		// The `ready` flag only switches the border color; the strip itself draws nothing
		// clickable.
		frame(g, x, y, w, STRIP_H, ready ? STRIP_READY_EDGE : STRIP_EDGE, STRIP_BG);
		// Content runs from one pixel inside the left edge to one pixel inside the right edge, so
		// it never covers the frame.
		int cx = x + 1, limit = x + w - 1;

		if (reward.coins() > 0) {
			String amount = formatCoins(reward.coins());
			// The coin block is the icon plus a gap and the amount's text width; if it does not
			// fit, it is left out with no overflow mark.
			int needed = 18 + f_96547_.m_92895_(amount);
			if (cx + needed <= limit) {
				g.m_280480_(coinIcon, cx, y);
				g.m_280056_(f_96547_, amount, cx + 17, y + 4, GOLD, false);
				regions.add(new Region(cx, y, needed, STRIP_H, null, Component.m_237113_(reward.coins() + " Coins")));
				cx += needed + 5;
			}
		}
		List<RewardBundle.ItemReward> items = reward.items();
		for (int i = 0; i < items.size(); i++) {
			// Each item needs 16 pixels and then steps 18. In a 124-wide strip with no coins, six
			// fit (offsets 1 to 91), and the seventh, at 109 + 16 > 123, turns the rest into "+N".
			if (cx + 16 > limit) {
				String more = "+" + (items.size() - i);
				g.m_280056_(f_96547_, more, Math.min(cx, limit - f_96547_.m_92895_(more)), y + 4, MUTED, false);
				break;
			}
			// The cached stack is used only when the count is one or less; larger counts get their
			// own copy, and the decorations drawn next show that count.
			ItemStack stack = stack(items.get(i).id(), items.get(i).count());
			g.m_280480_(stack, cx, y);
			g.m_280370_(f_96547_, stack, cx, y);
			regions.add(new Region(cx, y, 16, STRIP_H, stack, null));
			cx += 18;
		}
		if (claimed) {
			// A dark wash over the row, kept inside the border.
			var pose = g.m_280168_();
			pose.m_85836_();
			// Moved forward in depth so the wash covers the item icons drawn above it, not only
			// the background.
			pose.m_252880_(0, 0, 300);
			g.m_280509_(x + 1, y + 1, x + w - 1, y + STRIP_H - 1, 0xA00C0B09);
			pose.m_85849_();
		}
	}

	/** Pixel width a reward strip wants (coins + 18 per item). */
	private int rewardWidth(RewardBundle reward) {
		// Follows the layout of `drawRewardStrip`: coin block plus its 5-pixel gap, then 18 per
		// item, with a floor of 20. `drawBonus` then caps this at 124.
		int width = 0;
		if (reward.coins() > 0) {
			width += 18 + f_96547_.m_92895_(formatCoins(reward.coins())) + 5;
		}
		width += reward.items().size() * 18;
		return Math.max(20, width);
	}

	// --- primitives -------------------------------------------------------

	/** A 1px frame with a fill — every box on the board uses this. */
	private static void frame(GuiGraphics g, int x, int y, int w, int h, int edge, int fill) {
		// Fills the whole box with the edge color, then covers all but a 1-pixel border with the
		// fill.
		g.m_280509_(x, y, x + w, y + h, edge);
		g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, fill);
	}

	private void drawButton(GuiGraphics g, int x, int y, int w, int h, String label, boolean primary, double mx, double my) {
		// Uses the same half-open test as `Button.contains`, so the highlighted button is the one
		// a click would hit.
		boolean hover = mx >= x && mx < x + w && my >= y && my < y + h;
		EldenUI.button(g, f_96547_, x, y, x + w, y + h, label, hover, true, primary);
	}

	private void centered(GuiGraphics g, String text, int x, int y, int w, int color) {
		g.m_280056_(f_96547_, text, x + (w - f_96547_.m_92895_(text)) / 2, y + 4, color, false);
	}

	/** Text at three-quarter scale, for secondary lines. */
	private void drawSmall(GuiGraphics g, String text, int x, int y, int color) {
		var pose = g.m_280168_();
		pose.m_85836_();
		pose.m_252880_(x, y, 0);
		pose.m_85841_(0.75f, 0.75f, 1f);
		g.m_280056_(f_96547_, text, 0, 0, color, false);
		pose.m_85849_();
	}

	private void drawSmallRight(GuiGraphics g, String text, int right, int y, int color) {
		// Right-aligns by the text's width at 0.75 scale, so a 40-pixel string starts 30 pixels
		// left of `right`.
		drawSmall(g, text, right - Math.round(f_96547_.m_92895_(text) * 0.75f), y, color);
	}

	private String trim(String text, int maxWidth) {
		if (f_96547_.m_92895_(text) <= maxWidth) {
			return text;
		}
		// Cuts the text to the width left after the ellipsis, then adds the ellipsis, so the
		// result fits inside maxWidth.
		return f_96547_.m_92834_(text, maxWidth - f_96547_.m_92895_("...")) + "...";
	}

	// --- items ------------------------------------------------------------

	/** Cached by id, with a fallback item for unknown or unparsable ids. */
	private ItemStack stack(String id, int count) {
		// Ids that fail to parse, are not registered, or resolve to that registry default all fall
		// back to the same placeholder stack, and that result is cached too.
		ItemStack base = iconCache.computeIfAbsent(id, rl -> {
			ResourceLocation location = ResourceLocation.m_135820_(rl);
			Item item = location == null ? null : ForgeRegistries.ITEMS.getValue(location);
			return item == null || item == Items.f_41852_ ? new ItemStack(Items.f_42127_) : new ItemStack(item);
		});
		// The shared cached stack is returned as-is here, so callers must not change it.
		if (count <= 1) {
			return base;
		}
		ItemStack copy = base.m_41777_();
		copy.m_41764_(count);
		return copy;
	}

	// --- formatting -------------------------------------------------------

	private static int countDone(List<QuestPackets.Entry> entries) {
		int n = 0;
		for (QuestPackets.Entry e : entries) {
			if (e.complete()) {
				n++;
			}
		}
		return n;
	}

	private static int countClaimable(List<QuestPackets.Entry> entries) {
		int n = 0;
		for (QuestPackets.Entry e : entries) {
			if (e.complete() && !e.claimed()) {
				n++;
			}
		}
		return n;
	}

	private static String formatCoins(int coins) {
		// From 10,000 up, the value is shown in whole thousands, rounded down: 12,500 shows as
		// "12k", while 9,999 stays as it is.
		return coins >= 10_000 ? coins / 1000 + "k" : Integer.toString(coins);
	}

	private static String formatDuration(long ms) {
		// Whole minutes only. 90,000,000 ms is 1,500 minutes, which gives "1d 1h"; once there is
		// at least a day, minutes are dropped.
		long minutes = ms / 60_000L;
		long days = minutes / (60 * 24);
		long hours = (minutes % (60 * 24)) / 60;
		long mins = minutes % 60;
		if (days > 0) {
			return days + "d " + hours + "h";
		}
		if (hours > 0) {
			return hours + "h " + mins + "m";
		}
		// Anything under a minute, including zero, shows as "1m".
		return Math.max(1, mins) + "m";
	}

	// --- actions ----------------------------------------------------------

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Only the left button is handled here; other buttons, and clicks before a snapshot
		// exists, go to the base screen.
		if (button != 0 || board == null) {
			return super.m_6375_(mouseX, mouseY, button);
		}
		double mx = mouseX / scale;
		double my = mouseY / scale;
		// The first matching button wins and consumes the click; the sound plays only after its
		// action has sent its packet.
		for (Button b : buttons) {
			if (b.contains(mx, my)) {
				b.action().run();
				// The click sound plays only when a board button was hit.
				Minecraft.m_91087_().m_91106_().m_120367_(
						SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	/** Fans a claim out to every completed, unclaimed quest. */
	private void claimAll() {
		// Sends one CLAIM per eligible quest, daily list first, using each quest's index in the
		// current snapshot.
		for (int i = 0; i < board.daily.size(); i++) {
			QuestPackets.Entry e = board.daily.get(i);
			if (e.complete() && !e.claimed()) {
				send(QuestPackets.Action.CLAIM, false, i);
			}
		}
		for (int i = 0; i < board.weekly.size(); i++) {
			QuestPackets.Entry e = board.weekly.get(i);
			if (e.complete() && !e.claimed()) {
				send(QuestPackets.Action.CLAIM, true, i);
			}
		}
	}

	private static void send(QuestPackets.Action action, boolean weekly, int index) {
		// The screen sends only the action, the list flag and the index; the board changes only
		// when a new snapshot comes back through `accept`.
		Horyzencore.CHANNEL.sendToServer(new QuestPackets.ActionC2S(action, weekly, index));
	}
}
