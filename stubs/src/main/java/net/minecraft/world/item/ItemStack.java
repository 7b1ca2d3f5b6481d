// Stand-in for Minecraft's ItemStack: an item with a count and an NBT tag (name, attribute modifiers, mod data).
package net.minecraft.world.item;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null); // EMPTY
    private static final DecimalFormat ATTRIBUTE_FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
    private static final int HIDE_MODIFIERS = 2, HIDE_ADDITIONAL = 32;

    private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(CompoundTag saved) {
        this.item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        this.count = saved.getByte("Count");
        if (saved.m_128425_("tag", Tag.TAG_COMPOUND)) this.tag = saved.m_128469_("tag").m_6426_();
    }

    public static ItemStack of(CompoundTag saved) {
        try {
            return new ItemStack(saved);
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public boolean m_41619_() { // isEmpty
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; } // getItem

    public int m_41613_() { return m_41619_() ? 0 : count; } // getCount

    public void m_41764_(int count) { this.count = count; } // setCount

    public void grow(int n) { m_41764_(count + n); }

    public void m_41774_(int n) { grow(-n); } // shrink

    public ItemStack split(int n) {
        int taken = Math.min(n, m_41613_());
        ItemStack out = m_255036_(taken);
        m_41774_(taken);
        return out;
    }

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_255036_(int n) { // copyWithCount
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(n);
        return copy;
    }

    public int m_41741_() { return m_41720_().m_41459_(); } // getMaxStackSize

    public boolean isStackable() { return m_41741_() > 1 && (!isDamageableItem() || !isDamaged()); }

    public boolean isDamageableItem() { return !m_41619_() && item.canBeDepleted() && (tag == null || !tag.m_128471_("Unbreakable")); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public int getDamageValue() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    public boolean m_150930_(Item item) { return m_41720_() == item; } // is(Item)

    public boolean m_204117_(TagKey<Item> tagKey) { return ItemTags.contains(tagKey, m_41720_()); } // is(TagKey)

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }

    public static boolean m_150942_(ItemStack a, ItemStack b) { // isSameItemSameTags
        if (!a.m_150930_(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    @Nullable public CompoundTag m_41783_() { return tag; } // getTag

    public CompoundTag m_41784_() { // getOrCreateTag
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); } // hasTag

    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; } // setTag

    @Nullable private CompoundTag displayTag() {
        return tag != null && tag.m_128425_("display", Tag.TAG_COMPOUND) ? tag.m_128469_("display") : null;
    }

    public Component m_41786_() { // getHoverName
        CompoundTag display = displayTag();
        if (display != null && display.m_128425_("Name", Tag.TAG_STRING)) {
            try {
                Component name = Component.Serializer.m_130701_(display.m_128461_("Name"));
                if (name != null) return name;
            } catch (RuntimeException ignored) {
                // an unreadable name is dropped, as vanilla does
            }
            display.m_128473_("Name");
        }
        return m_41720_().getName(this);
    }

    public ItemStack m_41714_(@Nullable Component name) { // setHoverName
        CompoundTag display = displayTag();
        if (display == null) {
            display = new CompoundTag();
            m_41784_().m_128365_("display", display);
        }
        if (name != null) display.m_128359_("Name", Component.Serializer.m_130703_(name));
        else display.m_128473_("Name");
        return this;
    }

    public void m_41787_() { // resetHoverName
        CompoundTag display = displayTag();
        if (display != null) {
            display.m_128473_("Name");
            if (display.m_128456_()) tag.m_128473_("display");
        }
        if (tag != null && tag.m_128456_()) tag = null;
    }

    public boolean m_41788_() { // hasCustomHoverName
        CompoundTag display = displayTag();
        return display != null && display.m_128425_("Name", Tag.TAG_STRING);
    }

    public boolean isEnchanted() {
        return tag != null && tag.m_128425_("Enchantments", Tag.TAG_LIST) && !tag.m_128437_("Enchantments", Tag.TAG_COMPOUND).isEmpty();
    }

    public Rarity m_41791_() { return getRarity(); } // getRarity

    private Rarity getRarity() { return m_41720_().getRarity(this); }

    /** The modifiers this stack gives in a slot: the NBT list when present, else the item's defaults; then ItemAttributeModifierEvent. */
    public Map<Attribute, Collection<AttributeModifier>> getAttributeModifiers(EquipmentSlot slot) {
        // Vanilla returns a Guava Multimap. This stub returns a map from each attribute to a list
        // of its modifiers.
        Map<Attribute, Collection<AttributeModifier>> map;
        if (m_41782_() && tag.m_128425_("AttributeModifiers", Tag.TAG_LIST)) {
            map = new LinkedHashMap<>();
            for (Tag el : tag.m_128437_("AttributeModifiers", Tag.TAG_COMPOUND)) {
                CompoundTag c = (CompoundTag) el;
                if (c.m_128425_("Slot", Tag.TAG_STRING) && !c.m_128461_("Slot").equals(slot.name().toLowerCase(Locale.ROOT))) continue;
                ResourceLocation attrId = ResourceLocation.m_135820_(c.m_128461_("AttributeName"));
                Attribute attribute = attrId == null ? null : ForgeRegistries.ATTRIBUTES.getValue(attrId);
                if (attribute == null || !c.m_128403_("UUID")) continue;
                UUID id = c.m_128342_("UUID");
                int op = c.m_128451_("Operation");
                if (id.getLeastSignificantBits() == 0L || id.getMostSignificantBits() == 0L || op < 0 || op > 2) continue;
                map.computeIfAbsent(attribute, a -> new ArrayList<>()).add(new AttributeModifier(id, c.m_128461_("Name"),
                        c.m_128459_("Amount"), AttributeModifier.Operation.values()[op]));
            }
        } else {
            map = m_41720_().getAttributeModifiers(slot, this);
        }
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, slot, map);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    public Component getHighlightTip(Component displayName) { return displayName; } // Forge IForgeItemStack

    /** Vanilla tooltip: name, the item's own lines, attribute lines, advanced id; then ItemTooltipEvent. */
    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.m_237119_().m_7220_(m_41786_()).m_130940_(getRarity().color);
        if (m_41788_()) name.m_130940_(ChatFormatting.ITALIC);
        lines.add(name);
        // Only the modifiers (2) and additional (32) hide flags are read. Vanilla also adds
        // enchantment names, dye colour, lore, Unbreakable and CanDestroy/CanPlaceOn lines, and
        // this stub writes none of them.
        int hide = tag != null && tag.m_128425_("HideFlags", Tag.TAG_ANY_NUMERIC) ? tag.m_128451_("HideFlags") : 0;
        if ((hide & HIDE_ADDITIONAL) == 0) m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        if ((hide & HIDE_MODIFIERS) == 0) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                Map<Attribute, Collection<AttributeModifier>> mods = getAttributeModifiers(slot);
                if (mods.values().stream().allMatch(Collection::isEmpty)) continue;
                lines.add(Component.m_237119_());
                lines.add(Component.m_237115_("item.modifiers." + slot.name().toLowerCase(Locale.ROOT)).m_130940_(ChatFormatting.GRAY));
                mods.forEach((attribute, list) -> list.forEach(mod -> {
                    Component line = attributeLine(player, attribute, mod);
                    if (line != null) lines.add(line);
                }));
            }
        }
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.m_237113_("Durability: " + (m_41720_().getMaxDamage() - getDamageValue()) + " / " + m_41720_().getMaxDamage()));
            lines.add(Component.m_237113_(String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_()))).m_130940_(ChatFormatting.DARK_GRAY));
            if (m_41782_()) lines.add(Component.m_237113_("NBT: " + tag.m_128431_().size() + " tag(s)").m_130940_(ChatFormatting.DARK_GRAY));
        }
        ItemTooltipEvent event = new ItemTooltipEvent(this, player, lines, flag);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getToolTip();
    }

    @Nullable private static Component attributeLine(@Nullable Player player, Attribute attribute, AttributeModifier mod) {
        double amount = mod.m_22218_();
        boolean absolute = false;
        if (player != null && mod.m_22209_().equals(Item.BASE_ATTACK_DAMAGE_UUID)) {
            // Vanilla also adds the stack's enchantment damage bonus to this line, so an enchanted
            // sword shows a higher total there than here.
            amount += player.m_21051_(Attributes.f_22281_) == null ? 0 : player.m_21051_(Attributes.f_22281_).getBaseValue();
            absolute = true;
        } else if (player != null && mod.m_22209_().equals(Item.BASE_ATTACK_SPEED_UUID)) {
            amount += player.m_21051_(Attributes.f_22283_) == null ? 0 : player.m_21051_(Attributes.f_22283_).getBaseValue();
            absolute = true;
        }
        AttributeModifier.Operation op = mod.m_22217_();
        // Vanilla multiplies additive knockback resistance by 10 for display, so netherite's 0.1
        // reads "+1 Knockback Resistance" there but "+0.1" here.
        double shown = op == AttributeModifier.Operation.ADDITION ? amount : amount * 100.0;
        String pct = op == AttributeModifier.Operation.ADDITION ? "" : "%";
        Component attrName = Component.m_237115_(attribute.m_22087_());
        if (absolute) {
            // Literal text stands in for vanilla's attribute.modifier.equals, plus and take
            // translation keys. The English result is the same, but other languages get it
            // untranslated.
            return Component.m_237113_(" " + ATTRIBUTE_FORMAT.format(shown) + pct + " ").m_7220_(attrName).m_130940_(ChatFormatting.DARK_GREEN);
        }
        if (amount > 0.0) return Component.m_237113_("+" + ATTRIBUTE_FORMAT.format(shown) + pct + " ").m_7220_(attrName).m_130940_(ChatFormatting.BLUE);
        if (amount < 0.0) return Component.m_237113_("-" + ATTRIBUTE_FORMAT.format(-shown) + pct + " ").m_7220_(attrName).m_130940_(ChatFormatting.RED);
        return null;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
