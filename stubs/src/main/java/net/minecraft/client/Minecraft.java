// Stand-in for Minecraft's Minecraft: the one client (player, level, screen, options, font, HUD); host methods join the world, tick, press keys and render to text.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.simple.SimpleChannel;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer f_91074_; // player
    public ClientLevel f_91073_; // level
    public Screen f_91080_; // screen
    public MultiPlayerGameMode f_91072_; // gameMode
    public final Font f_91062_ = new Font(); // font
    public final Options f_91066_; // options
    public final Gui f_91065_ = new Gui(this); // gui
    /** Where the host's mouse is, for hover effects and tooltips in renderScreen. */
    public int mouseX = -1, mouseY = -1;
    private final Window window = new Window();
    private final Camera camera = new Camera();
    private final ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(camera, entityModels, new ModelManager());
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SkinManager skinManager = new SkinManager();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final List<String> hostLog = new ArrayList<>();
    private List<String> worldText;
    private MinecraftServer server;
    private ServerPlayer mirrored;

    public Minecraft(Path gameDir) {
        instance = this;
        f_91066_ = new Options(gameDir);
    }

    public static Minecraft m_91087_() { return instance; } // getInstance

    /** Host, after ModLoader.loadMods: the client registration events of the mod bus, then the resource reload that builds models and renderers. */
    public void loadClientMods() {
        ModLoader.postModEvent(new RegisterKeyMappingsEvent(f_91066_));
        ModLoader.postModEvent(new RegisterClientTooltipComponentFactoriesEvent());
        ModLoader.postModEvent(new EntityRenderersEvent.RegisterLayerDefinitions());
        ModLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers());
        entityModels.m_6213_(resourceManager);
        entityRenderDispatcher.m_6213_(resourceManager);
    }

    // ---- what the player sees ----

    /** Prints "[kind] text" and keeps it for hostLog(); kinds: chat, actionbar, title, toast, sound, screen, log. */
    public void hostOutput(String kind, String text) {
        String line = "[" + kind + "] " + text;
        System.out.println(line);
        hostLog.add(line);
    }

    public List<String> hostLog() { return hostLog; }

    // ---- plain getters ----

    public Window m_91268_() { return window; } // getWindow

    public TextureManager m_91097_() { return textureManager; } // getTextureManager

    public ResourceManager m_91098_() { return resourceManager; } // getResourceManager

    public SoundManager m_91106_() { return soundManager; } // getSoundManager

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; } // getEntityRenderDispatcher

    public RenderBuffers m_91269_() { return renderBuffers; } // renderBuffers

    public SkinManager m_91109_() { return skinManager; } // getSkinManager

    public MinecraftSessionService m_91108_() { return sessionService; } // getMinecraftSessionService

    /**
     * Ignores whether the world is open to LAN; vanilla does not pause a published world.
     */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); } // isPaused (single player)

    public static boolean m_91404_() { return !instance.f_91066_.f_92062_; } // renderNames

    /**
     * Runs the task at once from any thread; vanilla queues it when called off the main thread.
     */
    public void execute(Runnable task) { task.run(); }

    private final java.util.Queue<Runnable> tasks = new java.util.ArrayDeque<>();

    public void m_6937_(Runnable task) { tasks.add(task); } // tell: queued for the start of the next tick, as packets reach the main thread

    // ---- screens ----

    public void m_91152_(Screen screen) { // setScreen
        // A null screen just closes here; vanilla opens the title screen when there is no level or
        // the death screen for a dead player, and Forge posts its opening and closing events.
        Screen old = f_91080_;
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
            hostOutput("screen", screen.getClass().getName());
        }
    }

    /** The open screen drawn once (Forge's ScreenEvent.Render.Pre/Post around it), as recorded lines. */
    public List<String> renderScreen() {
        GuiGraphics g = new GuiGraphics(this);
        Screen s = f_91080_;
        if (s == null) return g.recorded();
        if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Render.Pre(s, g, mouseX, mouseY, 0.0F))) s.m_88315_(g, mouseX, mouseY, 0.0F);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ScreenEvent.Render.Post(s, g, mouseX, mouseY, 0.0F));
        return g.recorded();
    }

    /** One HUD frame (Forge's RenderGuiEvent and overlay events), as recorded lines. */
    public List<String> renderHud() {
        GuiGraphics g = new GuiGraphics(this);
        // Draws even with hideGui set; vanilla's GameRenderer skips the HUD then unless a screen
        // is open.
        if (f_91074_ != null) f_91065_.render(g, 0.0F);
        return g.recorded();
    }

    /** One world frame: name tags of the entities within 64 blocks and RenderLevelStageEvent; returns the world text drawn. */
    public List<String> renderLevel() {
        worldText = new ArrayList<>();
        if (f_91074_ == null) return worldText;
        camera.setup(f_91074_);
        var cam = camera.m_90583_();
        for (Entity e : f_91073_.m_8583_()) {
            if (e.m_20148_().equals(f_91074_.m_20148_()) || e.m_20280_(f_91074_) > 64 * 64) continue;
            PoseStack pose = new PoseStack();
            pose.m_85837_(e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_);
            Component name = e.m_5446_();
            RenderNameTagEvent event = new RenderNameTagEvent(e, name, pose, renderBuffers.m_110104_(), 0xF000F0);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.getResult() != Event.Result.DENY && (event.getResult() == Event.Result.ALLOW || e.m_8077_())) {
                pose.m_85836_();
                pose.m_252880_(0.0F, e.m_20206_() + 0.5F, 0.0F);
                pose.m_252781_(camera.m_253121_());
                pose.m_85841_(-0.025F, -0.025F, 0.025F);
                // Only the see-through pass, with no background; vanilla adds a tinted background
                // and a full-white normal pass for entities that are not sneaking.
                f_91062_.m_272077_(name, -f_91062_.m_92852_(name) / 2f, 0, 0x20FFFFFF, false, pose.m_85850_().m_252922_(), renderBuffers.m_110104_(), Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
                pose.m_85849_();
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), camera, 0.0F));
        List<String> out = worldText;
        worldText = null;
        return out;
    }

    /** Font's world text lands here while renderLevel runs (camera-relative position turned back into world coordinates). */
    public void recordWorldText(Vector3f cameraRelative, int color, String text) {
        if (worldText == null || text.isEmpty()) return;
        var cam = camera.m_90583_();
        worldText.add(String.format(Locale.ROOT, "worldtext %.2f,%.2f,%.2f #%08x \"%s\"",
                cam.f_82479_ + cameraRelative.x, cam.f_82480_ + cameraRelative.y, cam.f_82481_ + cameraRelative.z, color, text));
    }

    // ---- input ----

    /** Presses and releases a key (GLFW code): the open screen gets it, else Escape pauses and key mappings are clicked. */
    public void pressKey(int keyCode) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, 0);
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_91152_(new PauseScreen(true));
        } else {
            KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(keyCode));
        }
    }

    // ---- the world ----

    /** The server player this client mirrors. */
    public ServerPlayer serverPlayer() { return server.m_6846_().m_11259_(mirrored.m_20148_()); }

    /** Logs the client into the player the server just placed: client level and LocalPlayer, client commands, LoggingIn, then queued packets. */
    public void joinWorld(MinecraftServer server, UUID playerId) {
        this.server = server;
        f_91072_ = new MultiPlayerGameMode(this);
        mirror(server.m_6846_().m_11259_(playerId), null);
        ClientCommandHandler.init();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
        SimpleChannel.flushClientQueue();
    }

    /** Builds the client level and a fresh LocalPlayer for the server player (login, respawn, dimension change); Clone when one existed. */
    private void mirror(ServerPlayer sp, LocalPlayer old) {
        if (f_91073_ == null || f_91073_.serverLevel() != sp.m_284548_()) {
            if (f_91073_ != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
            f_91073_ = new ClientLevel(sp.m_284548_());
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(f_91073_));
        }
        mirrored = sp;
        f_91074_ = new LocalPlayer(this, f_91073_, sp.m_36316_());
        f_91074_.m_20234_(sp.m_19879_());
        sp.f_36095_.mirrorTo(f_91074_.f_36095_);
        syncFromServer();
        if (old != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(f_91074_));
    }

    /** Host hook for the server side: its player was replaced or changed level (the respawn packet); the client rebuilds its player now. */
    public void serverPlayerChanged() {
        if (f_91074_ != null && serverPlayer() != null) mirror(serverPlayer(), f_91074_);
    }

    /** What vanilla's own packets would bring: position, rotation, inventory, the selected slot, and a menu the server closed. */
    private void syncFromServer() {
        ServerPlayer sp = serverPlayer();
        if (f_91074_.f_36096_ != f_91074_.f_36095_ && sp.f_36096_.f_38840_ != f_91074_.f_36096_.f_38840_) {
            f_91074_.f_36096_ = f_91074_.f_36095_;
            m_91152_(null);
        }
        f_91074_.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        Inventory from = sp.m_150109_(), to = f_91074_.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i).m_41777_());
        to.f_35977_ = from.f_35977_;
    }

    /** Logs the client out: LoggingOut, the level unloads, then the server drops the player. */
    public void leaveWorld() {
        if (f_91074_ == null) return;
        m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        ServerPlayer sp = serverPlayer();
        f_91074_ = null;
        f_91073_ = null;
        f_91072_ = null;
        if (sp != null) server.m_6846_().remove(sp);
    }

    /** The DeathScreen's respawn: the server makes a new player and the client mirrors it. */
    public void respawnPlayer() {
        LocalPlayer old = f_91074_;
        f_91074_ = null; // what the server sends while respawning waits behind the respawn packet
        ServerPlayer sp = server.m_6846_().respawn(serverPlayer(), false);
        mirror(sp, old);
        m_91152_(null);
        SimpleChannel.flushClientQueue();
    }

    /** Host: runs the work that arrived from the server (packets handled on the main thread). */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** One client tick: the queued work, ClientTickEvent START, screen tick, HUD tick and key mappings, the server's view mirrored, ClientTickEvent END. */
    public void runTick() {
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91074_ != null) {
            ServerPlayer sp = serverPlayer();
            if (sp != null && (sp != mirrored || sp.m_284548_() != f_91073_.serverLevel())) mirror(sp, f_91074_);
            else if (sp != null) syncFromServer();
            if (sp != null && sp.m_21224_() && !(f_91080_ instanceof DeathScreen)) m_91152_(new DeathScreen(null, false));
        }
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null && !m_91104_()) f_91065_.tick();
        if (f_91074_ != null && f_91080_ == null) {
            while (f_91066_.f_92092_.m_90859_()) m_91152_(new InventoryScreen(f_91074_));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
