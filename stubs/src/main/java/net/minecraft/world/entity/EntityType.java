// Stand-in for Minecraft's EntityType: factory, category, size and names of an entity kind; the vanilla types used here.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {

    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F), Player.m_36340_().m_22265_());
    public static final EntityType<ItemEntity> f_20461_ = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F), null); // ITEM
    public static final EntityType<Arrow> ARROW = register("arrow", Builder.<Arrow>m_20704_(Arrow::new, MobCategory.MISC).m_20699_(0.5F, 0.5F), null);
    public static final EntityType<IronGolem> f_20460_ = register("iron_golem", Builder.m_20704_(IronGolem::new, MobCategory.MISC).m_20699_(1.4F, 2.7F), IronGolem.m_28883_().m_22265_()); // IRON_GOLEM
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", Builder.m_20704_(EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F), EnderDragon.m_31167_().m_22265_());
    public static final EntityType<WitherBoss> WITHER = register("wither", Builder.m_20704_(WitherBoss::new, MobCategory.MONSTER).m_20699_(0.9F, 3.5F), WitherBoss.m_31501_().m_22265_());
    public static final EntityType<Zombie> ZOMBIE = zombie("zombie");
    /**
     * Husks, drowned and zombie villagers are built as plain Zombie here, while vanilla gives each
     * its own Zombie subclass.
     */
    public static final EntityType<Zombie> HUSK = zombie("husk");
    public static final EntityType<Zombie> DROWNED = zombie("drowned");
    public static final EntityType<Zombie> ZOMBIE_VILLAGER = zombie("zombie_villager");
    /**
     * Each of these types builds a plain Monster carrying the given MobType, not its vanilla class
     * such as Skeleton or Creeper, and its health, speed and attack damage come from the
     * arguments.
     */
    public static final EntityType<Monster> SKELETON = monster("skeleton", MobType.f_21641_, 0.6F, 1.99F, 20, 0.25, 2);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", MobType.f_21641_, 0.7F, 2.4F, 20, 0.25, 4);
    public static final EntityType<Monster> CREEPER = monster("creeper", MobType.f_21640_, 0.6F, 1.7F, 20, 0.25, 2);
    public static final EntityType<Monster> SPIDER = monster("spider", MobType.f_21642_, 1.4F, 0.9F, 16, 0.3, 2);
    public static final EntityType<Monster> CAVE_SPIDER = monster("cave_spider", MobType.f_21642_, 0.7F, 0.5F, 12, 0.3, 2);
    public static final EntityType<Monster> ENDERMAN = monster("enderman", MobType.f_21640_, 0.6F, 2.9F, 40, 0.3, 7);
    public static final EntityType<Monster> WITCH = monster("witch", MobType.f_21640_, 0.6F, 1.95F, 26, 0.25, 2);
    public static final EntityType<Monster> PILLAGER = monster("pillager", MobType.f_21643_, 0.6F, 1.95F, 24, 0.35, 5);
    public static final EntityType<Monster> VINDICATOR = monster("vindicator", MobType.f_21643_, 0.6F, 1.95F, 24, 0.35, 5);
    public static final EntityType<Monster> PIGLIN = monster("piglin", MobType.f_21640_, 0.6F, 1.95F, 16, 0.35, 5);
    public static final EntityType<Monster> PIGLIN_BRUTE = monster("piglin_brute", MobType.f_21640_, 0.6F, 1.95F, 50, 0.35, 7);
    public static final EntityType<Monster> BLAZE = monster("blaze", MobType.f_21640_, 0.6F, 1.8F, 20, 0.23, 6);
    public static final EntityType<Monster> GUARDIAN = monster("guardian", MobType.f_21644_, 0.85F, 0.85F, 30, 0.5, 6);
    public static final EntityType<Monster> WARDEN = monster("warden", MobType.f_21640_, 0.9F, 2.9F, 500, 0.3, 30);
    /**
     * These animals are plain Animal instances here, not vanilla's Pig, Cow, Sheep and Chicken
     * classes.
     */
    public static final EntityType<Animal> PIG = animal("pig", 0.9F, 0.9F, 10, 0.25);
    public static final EntityType<Animal> COW = animal("cow", 0.9F, 1.4F, 10, 0.2);
    public static final EntityType<Animal> SHEEP = animal("sheep", 0.9F, 1.3F, 8, 0.23);
    public static final EntityType<Animal> CHICKEN = animal("chicken", 0.4F, 0.7F, 4, 0.25);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory; this.category = category; this.dimensions = dimensions;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder, AttributeSupplier attributes) {
        EntityType<T> type = builder.m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        if (attributes != null) DefaultAttributes.put(castLiving(type), attributes);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends LivingEntity> castLiving(EntityType<?> type) { return (EntityType<? extends LivingEntity>) type; }

    private static EntityType<Zombie> zombie(String id) {
        return register(id, Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F), Zombie.m_34328_().m_22265_());
    }

    private static EntityType<Monster> monster(String id, MobType mobType, float w, float h, double health, double speed, double damage) {
        return register(id, Builder.<Monster>m_20704_((t, l) -> new Monster(t, l, mobType), MobCategory.MONSTER).m_20699_(w, h),
                Monster.m_33035_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, health)
                        .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, speed)
                        .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, damage).m_22265_());
    }

    private static EntityType<Animal> animal(String id, float w, float h, double health, double speed) {
        return register(id, Builder.m_20704_(Animal::new, MobCategory.CREATURE).m_20699_(w, h),
                Mob.m_21552_().m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_, health)
                        .m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, speed).m_22265_());
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); } // create

    public MobCategory m_20674_() { return category; } // getCategory

    public EntityDimensions getDimensions() { return dimensions; }

    public String m_20675_() { // getDescriptionId
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
            descriptionId = id == null ? "entity.unregistered_sadface" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    public Component m_20676_() { return Component.m_237115_(m_20675_()); } // getDescription

    public boolean m_204039_(TagKey<EntityType<?>> tag) { // is: tag contents from data/<ns>/tags/entity_types/<path>.json (#refs followed)
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id != null && net.minecraft.tags.TagLoader.members("entity_types", tag.f_203868_()).contains(id);
    }

    @Override public String toString() { return m_20675_(); }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level); // create
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); } // of

        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>(null, category); } // createNothing

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; } // sized

        public Builder<T> m_20702_(int range) { return this; } // clientTrackingRange (no tracking distances here)

        /**
         * The id is not used here; vanilla uses it to check the entity's data fixer type.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions); } // build
    }
}
