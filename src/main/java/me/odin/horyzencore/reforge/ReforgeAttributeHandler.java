/*
 * Raises the main-hand attack-damage modifier of items whose tag holds a positive reforge_level by
 * a fixed amount for that level. The handler is registered on the game bus through the subscriber
 * annotation and runs at low priority, so it edits whatever modifiers earlier listeners left in
 * the event. The bonus is folded into the first ADDITION modifier found for the attribute instead
 * of being added as a separate modifier.
 */
package me.odin.horyzencore.reforge;

import java.util.Collection;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a fixed attack-damage bonus to main-hand items that carry a
 * {@code reforge_level} tag, merged into the existing base ADDITION modifier.
 */
@Mod.EventBusSubscriber(modid = "horyzencore")
public class ReforgeAttributeHandler {

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        // Events for every other slot return at once, so only main-hand attributes ever change.
        if (event.getSlotType() != EquipmentSlot.MAINHAND) return;

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;

        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("reforge_level")) return;

        int level = tag.m_128451_("reforge_level");
        if (level <= 0) return;

        // Levels 1 to 3 map to 2, 4 and 6 extra damage. Any higher level falls to 0, and the check
        // below then returns, so such an item gets no bonus at all.
        double bonus = switch (level) {
            case 1 -> 2.0;
            case 2 -> 4.0;
            case 3 -> 6.0;
            default -> 0.0;
        };
        if (bonus <= 0) return;

        mergeIntoBase(event, Attributes.f_22281_, bonus);
    }

    /**
     * Merges {@code bonus} into the existing base ADDITION modifier for {@code attribute}
     * rather than adding a new separate modifier. Does nothing if no such modifier exists.
     */
    private static void mergeIntoBase(ItemAttributeModifierEvent event,
                                      Attribute attribute,
                                      double bonus) {
        Collection<AttributeModifier> existing = event.getModifiers().get(attribute);
        AttributeModifier baseModifier = null;
        for (AttributeModifier mod : existing) {
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                baseModifier = mod;
                break;
            }
        }
        // With no ADDITION modifier to merge into, the bonus is dropped rather than added on its
        // own.
        if (baseModifier == null) return;

        // The replacement reuses the old modifier's other values and adds the bonus to its amount,
        // so an amount of 5 at level 2 becomes 9.
        event.removeModifier(attribute, baseModifier);
        event.addModifier(attribute, new AttributeModifier(
                baseModifier.m_22209_(),
                baseModifier.m_22214_(),
                baseModifier.m_22218_() + bonus,
                AttributeModifier.Operation.ADDITION));
    }
}
