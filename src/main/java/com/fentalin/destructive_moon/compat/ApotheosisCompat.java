/*
 * Connects this mod to Apotheosis entirely through reflection, so none of its classes are needed
 * at compile time. The code falls into three groups: replacing an Apotheosis invader that would be
 * a blood zombie, detecting the scorching eye gem socketed in equipped items, and creating
 * scorching eye gem stacks at a chosen or weighted rarity. Each group resolves its Method handles
 * on first use and caches them in static fields, guarded by an initialized flag and a failed flag.
 * Every public entry point checks isApotheosisLoaded first, then the group's ensure method, and
 * only then uses the cached handles. Errors are logged and turned into null, false or f_41583_
 * results instead of being thrown.
 */
package com.fentalin.destructive_moon.compat;

import com.fentalin.destructive_moon.DestructiveMoon;
import com.fentalin.destructive_moon.entity.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Apotheosis 模组兼容类，处理与 Apotheosis 的集成。
 * <p>
 * 使用反射访问 Apotheosis 的类。
 */
public class ApotheosisCompat {
    private static final String APOTHEOSIS_MOD_ID = "apotheosis";
    /**
     * Key looked up in a mob's persistent data by isApotheosisInvader.
     */
    private static final String BOSS_KEY = "apoth.boss";
    /**
     * Both a null candidate and a blood zombie candidate use up one attempt, so at most ten
     * registry rolls happen per spawn request.
     */
    private static final int MAX_REPLACEMENT_ATTEMPTS = 10;

    /**
     * A boxed Boolean lets null mean "not checked yet"; the first call to isApotheosisLoaded fills
     * it, and every later call reuses that answer.
     */
    private static Boolean modLoaded = null;
    /**
     * Together with reflectionFailed this makes initialization one-shot: once attempted, success
     * or failure is fixed for the rest of the session.
     */
    private static boolean reflectionInitialized = false;
    private static boolean reflectionFailed = false;

    /**
     * Filled only by ensureReflectionInitialized; spawnReplacementInvader and getInvaderEntityType
     * read these only after that method has returned true.
     */
    private static Object registryInstance = null;
    private static java.lang.reflect.Method getRandomItemMethod = null;
    private static java.lang.reflect.Method createBossMethod = null;
    private static java.lang.reflect.Method entityMethod = null;

    // ==================== 宝石检测相关（反射缓存）====================
    private static boolean gemReflectionInitialized = false;
    /**
     * Same one-shot pattern as the invader group: a failure here is never retried.
     */
    private static boolean gemReflectionFailed = false;
    /**
     * These five handles form the chain stack → socketed gems → stream of gem instances → holder →
     * gem → id, walked in that order by hasScorchingEyeGem.
     */
    private static java.lang.reflect.Method getGemsMethod = null;
    private static java.lang.reflect.Method streamValidGemsMethod = null;
    private static java.lang.reflect.Method gemInstanceGemHolderMethod = null;
    private static java.lang.reflect.Method dynamicHolderGetMethod = null;
    private static java.lang.reflect.Method gemGetIdMethod = null;

    // 灼热之眼宝石的 ID，用于匹配镶嵌的宝石和在 GemRegistry 中查找
    private static final String SCORCHING_EYE_GEM_ID = "destructive_moon:scorching_eye";

    // ==================== 宝石创建相关（反射缓存，懒加载）====================
    // 延迟到首次调用时才尝试初始化。
    private static boolean gemCreationInitialized = false;
    /**
     * Set only when an exception occurs; an empty rarity list resets gemCreationInitialized
     * instead, so that case is retried.
     */
    private static boolean gemCreationFailed = false;
    private static Object gemRegistryInstance = null;
    private static java.lang.reflect.Method gemLookupMethod = null;
    private static java.lang.reflect.Method createGemStackMethod = null;
    /**
     * Rarity objects in ordinal order, holding between one and six entries; index i lines up with
     * PURITY_WEIGHTS[i], whose six weights sum to 1.00.
     */
    private static Object[] rarityValues = null;

    // 纯净度权重，按等级序号依次对应
    private static final float[] PURITY_WEIGHTS = {0.40f, 0.25f, 0.18f, 0.10f, 0.05f, 0.02f};

    /**
     * 检查 Apotheosis 是否已加载
     * 结果会被缓存
     */
    public static boolean isApotheosisLoaded() {
        // ModList is queried only on the first call, and the success message is logged only then.
        if (modLoaded == null) {
            modLoaded = ModList.get().isLoaded(APOTHEOSIS_MOD_ID);
            if (modLoaded) {
                DestructiveMoon.LOGGER.info("Apotheosis 已检测到，入侵者兼容已启用！");
            }
        }
        return modLoaded;
    }

    /**
     * 检查实体是否是 Apotheosis 入侵者
     * 通过检查实体的 PersistentData 中的特定标签来判断
     */
    public static boolean isApotheosisInvader(Mob mob) {
        // Checks only the persistent data, with no reflection, so it works even if the reflective
        // setup has failed.
        return mob.getPersistentData().m_128471_(BOSS_KEY);
    }

    /**
     * 初始化反射，只执行一次
     *
     * @return 如果成功返回 true，否则返回 false
     */
    private static boolean ensureReflectionInitialized() {
        // After the first attempt the cached outcome is returned, so a failed setup is not
        // retried.
        if (reflectionInitialized) {
            return !reflectionFailed;
        }

        // Set before the try so that an attempt ending in an exception still counts as done.
        reflectionInitialized = true;
        DestructiveMoon.LOGGER.info("开始初始化 Apotheosis 反射...");

        try {
            // 获取 Apotheosis 类
            Class<?> bossRegistryClass = Class.forName("dev.shadowsoffire.apotheosis.adventure.boss.BossRegistry");
            DestructiveMoon.LOGGER.debug("找到 BossRegistry 类");

            Class<?> apothBossClass = Class.forName("dev.shadowsoffire.apotheosis.adventure.boss.ApothBoss");
            DestructiveMoon.LOGGER.debug("找到 ApothBoss 类");

            // Loaded by name because getMethod needs the exact declared parameter classes to find
            // createBoss.
            Class<?> serverLevelAccessorClass = Class.forName("net.minecraft.world.level.ServerLevelAccessor");
            DestructiveMoon.LOGGER.debug("找到 ServerLevelAccessor 类");

            // 获取 BossRegistry.INSTANCE
            java.lang.reflect.Field instanceField = bossRegistryClass.getField("INSTANCE");
            // INSTANCE is read as a static field, hence the null receiver.
            registryInstance = instanceField.get(null);
            DestructiveMoon.LOGGER.debug("获取 BossRegistry.INSTANCE 成功");

            // 获取 getRandomItem 方法
            getRandomItemMethod = bossRegistryClass.getMethod("getRandomItem", RandomSource.class, float.class);
            DestructiveMoon.LOGGER.debug("获取 getRandomItem 方法成功");

            // 获取 createBoss 方法
            createBossMethod = apothBossClass.getMethod("createBoss",
                    serverLevelAccessorClass, BlockPos.class, RandomSource.class, float.class);
            DestructiveMoon.LOGGER.debug("获取 createBoss 方法成功");

            // 获取 getEntity 方法
            entityMethod = apothBossClass.getMethod("getEntity");
            DestructiveMoon.LOGGER.info("Apotheosis 反射初始化成功！");

            return true;
        } catch (Exception e) {
            // Any missing class, field or method lands here, and from then on
            // spawnReplacementInvader always returns null.
            DestructiveMoon.LOGGER.error("Apotheosis 反射初始化失败: {}", e.getMessage());
            e.printStackTrace();
            reflectionFailed = true;
            return false;
        }
    }

    /**
     * 生成一个替代的入侵者，类型不是 blood_zombie
     * 使用 Apotheosis 的随机入侵规则，最多尝试 MAX_REPLACEMENT_ATTEMPTS 次
     * 只要生成的入侵者不是 blood_zombie 就直接使用
     *
     * @param level     服务器世界
     * @param pos       生成位置
     * @param player    目标玩家
     * @return 生成的替代入侵者，如果无法生成则返回 null
     */
    public static Mob spawnReplacementInvader(ServerLevel level, BlockPos pos, ServerPlayer player) {
        DestructiveMoon.LOGGER.debug("尝试生成替代入侵者...");

        // The mod check comes before the reflection check so that no class lookup is attempted
        // when Apotheosis is absent.
        if (!isApotheosisLoaded()) {
            DestructiveMoon.LOGGER.warn("Apotheosis 未加载");
            return null;
        }

        if (!ensureReflectionInitialized()) {
            DestructiveMoon.LOGGER.warn("反射初始化失败");
            return null;
        }

        try {
            // The player's random source and luck feed both the weighted registry roll and
            // createBoss, so the same values drive the choice and the spawn.
            RandomSource rand = player.m_217043_();
            float luck = player.m_36336_();
            Object invader = null;
            int attempts = 0;

            // 尝试最多 MAX_REPLACEMENT_ATTEMPTS 次
            while (attempts < MAX_REPLACEMENT_ATTEMPTS) {
                // 获取随机入侵者
                Object candidateInvader = getRandomItemMethod.invoke(registryInstance, rand, luck);

                // A null roll is not fatal; it counts as an attempt and the loop rolls again.
                if (candidateInvader == null) {
                    DestructiveMoon.LOGGER.debug("尝试 {}: 候选入侵者为 null", attempts + 1);
                    attempts++;
                    continue;
                }

                // 检查候选是否是 blood_zombie
                if (!isBloodZombieInvader(candidateInvader)) {
                    // The first candidate that is not a blood zombie is kept, and the loop ends at
                    // once.
                    invader = candidateInvader;
                    DestructiveMoon.LOGGER.debug("尝试 {}: 找到非 blood_zombie 入侵者", attempts + 1);
                    break;
                }

                DestructiveMoon.LOGGER.debug("尝试 {}: 候选是 blood_zombie，继续查找", attempts + 1);
                attempts++;
            }

            // Reached with invader still null when all ten attempts gave either null or a blood
            // zombie.
            if (invader == null) {
                DestructiveMoon.LOGGER.warn("尝试 {} 次后仍未找到非 blood_zombie 的替代入侵者", MAX_REPLACEMENT_ATTEMPTS);
                return null;
            }

            // 获取入侵者实体类型用于日志
            EntityType<?> invaderType = getInvaderEntityType(invader);
            // The type is looked up only for this log line; if it is null the text "unknown" is
            // logged instead.
            DestructiveMoon.LOGGER.info("找到替代入侵者: {}",
                    invaderType != null ? EntityType.m_20613_(invaderType) : "unknown");

            // 创建入侵者
            Mob newBoss = (Mob) createBossMethod.invoke(invader, level, pos, rand, luck);

            // createBoss may return null; that is logged but still passed back, so callers must
            // handle a null Mob.
            if (newBoss != null) {
                DestructiveMoon.LOGGER.info("成功创建替代入侵者: {} (位置: {})",
                        EntityType.m_20613_(newBoss.m_6095_()) , pos);
            } else {
                DestructiveMoon.LOGGER.warn("createBoss 返回 null");
            }

            return newBoss;
        } catch (Exception e) {
            // Invocation and cast errors from the reflective calls all end here and yield null.
            DestructiveMoon.LOGGER.error("生成替代入侵者时出错: {}", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从入侵者对象获取实体类型
     *
     * @param invader 入侵者对象
     * @return 实体类型，如果获取失败则返回 null
     */
    private static EntityType<?> getInvaderEntityType(Object invader) {
        try {
            // The cast is unchecked; a return value of any other type throws ClassCastException,
            // which is caught below and turned into null.
            return (EntityType<?>) entityMethod.invoke(invader);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.warn("获取入侵者实体类型失败: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 检查入侵者是否是 blood_zombie
     *
     * @param invader 入侵者对象
     * @return 如果是 blood_zombie 返回 true，否则返回 false
     */
    private static boolean isBloodZombieInvader(Object invader) {
        try {
            EntityType<?> entityType = getInvaderEntityType(invader);
            // An unknown type counts as not being a blood zombie, so the candidate is accepted;
            // otherwise the type is compared by identity with the registered blood zombie type.
            if (entityType == null) {
                return false;
            }

            // 直接比较 EntityType 对象
            return entityType == ModEntities.BLOOD_ZOMBIE.get();
        } catch (Exception e) {
            DestructiveMoon.LOGGER.warn("检查入侵者类型时出错: {}", e.getMessage());
            return false;
        }
    }

    // ==================== 宝石检测方法 ====================

    /**
     * 初始化宝石检测相关反射（只执行一次）
     * 反射链：SocketHelper.getGems(stack) → SocketedGems.streamValidGems()
     *       → GemInstance.gem() → DynamicHolder.get() → Gem.getId()
     */
    private static boolean ensureGemReflectionInitialized() {
        // Same one-shot guard as the invader group.
        if (gemReflectionInitialized) return !gemReflectionFailed;
        gemReflectionInitialized = true;

        DestructiveMoon.LOGGER.debug("开始初始化 Apotheosis 宝石检测反射...");
        try {
            // SocketHelper.getGems(ItemStack) → SocketedGems
            Class<?> socketHelperClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper");
            // getGems is static and takes an ItemStack, so it is later invoked with a null
            // receiver.
            getGemsMethod = socketHelperClass.getMethod("getGems", ItemStack.class);

            // SocketedGems.streamValidGems() → Stream<GemInstance>
            Class<?> socketedGemsClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.socket.SocketedGems");
            streamValidGemsMethod = socketedGemsClass.getMethod("streamValidGems");

            // GemInstance.gem() → DynamicHolder<Gem>
            Class<?> gemInstanceClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance");
            gemInstanceGemHolderMethod = gemInstanceClass.getMethod("gem");

            // DynamicHolder.get() → Gem
            Class<?> dynamicHolderClass = Class.forName(
                    "dev.shadowsoffire.placebo.reload.DynamicHolder");
            // The holder class is loaded from a separate library; get() turns the holder from
            // gem() into the Gem object.
            dynamicHolderGetMethod = dynamicHolderClass.getMethod("get");

            // Gem.getId()
            Class<?> gemClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem");
            gemGetIdMethod = gemClass.getMethod("getId");

            DestructiveMoon.LOGGER.info("Apotheosis 宝石检测反射初始化成功！");
            return true;
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("Apotheosis 宝石检测反射初始化失败: {}", e.getMessage());
            // Unlike the invader setup, no stack trace is printed here; only the message is
            // logged.
            gemReflectionFailed = true;
            return false;
        }
    }

    /**
     * 检查物品堆栈是否镶嵌了灼热之眼宝石（运行时动态检测）
     * <p>
     * 使用反射链：SocketHelper.getGems → SocketedGems.streamValidGems
     * → GemInstance.gem().get() → Gem.getId().equals("destructive_moon:scorching_eye")
     *
     * @param stack 要检查的物品堆栈
     * @return 如果镶嵌了灼热之眼宝石返回 true
     */
    public static boolean hasScorchingEyeGem(ItemStack stack) {
        // Checks run from cheapest to costliest: the cached mod flag, the one-shot reflection,
        // then the stack itself, before any reflective call.
        if (!isApotheosisLoaded()) return false;
        if (!ensureGemReflectionInitialized()) return false;
        if (stack.m_41619_()) return false;

        try {
            Object socketedGems = getGemsMethod.invoke(null, stack);
            if (socketedGems == null) return false;

            Object stream = streamValidGemsMethod.invoke(socketedGems);
            if (stream == null) return false;

            // The stream is collected into a list so it can be walked with ordinary loop control
            // and early returns.
            @SuppressWarnings("unchecked")
            List<Object> gemList = ((java.util.stream.Stream<Object>) stream).toList();
            for (Object gemInstance : gemList) {
                Object gemHolder = gemInstanceGemHolderMethod.invoke(gemInstance);
                // A gem instance with no holder or no resolved gem is skipped, and the scan moves
                // on to the next socket.
                if (gemHolder == null) continue;
                Object gem = dynamicHolderGetMethod.invoke(gemHolder);
                if (gem == null) continue;
                Object id = gemGetIdMethod.invoke(gem);
                if (id != null) {
                    // The id is compared by its string form, so a resource location printing as
                    // destructive_moon:scorching_eye matches SCORCHING_EYE_GEM_ID.
                    String idStr = id.toString();
                    if (idStr.equals(SCORCHING_EYE_GEM_ID)) return true;
                    // 记录检测到的其他宝石 ID 用于调试
                    DestructiveMoon.LOGGER.debug("宝石检测：发现宝石 ID={}", idStr);
                }
            }
        } catch (Exception e) {
            // Errors are logged only at debug level and result in false, so a failing check stays
            // quiet.
            DestructiveMoon.LOGGER.debug("检查灼热之眼宝石时出错: {}", e.getMessage());
        }
        return false;
    }

    /**
     * 检查玩家装备栏指定槽位是否镶嵌了灼热之眼宝石
     *
     * @param player 目标玩家
     * @param slot   装备槽位（MAINHAND / OFFHAND / HEAD / CHEST / LEGS / FEET）
     * @return 如果该槽位装备镶嵌了灼热之眼宝石返回 true
     */
    public static boolean hasScorchingEyeGemInSlot(Player player, EquipmentSlot slot) {
        // Delegates to hasScorchingEyeGem with the stack found in the given slot.
        return hasScorchingEyeGem(player.m_6844_(slot));
    }

    /**
     * 检查玩家主手或副手武器是否镶嵌了灼热之眼宝石
     *
     * @param player 目标玩家
     * @return 如果主手或副手有宝石返回 true
     */
    public static boolean hasScorchingEyeGemInWeapon(Player player) {
        // Short-circuits: the offhand is checked only when the main hand has no gem.
        return hasScorchingEyeGemInSlot(player, EquipmentSlot.MAINHAND)
                || hasScorchingEyeGemInSlot(player, EquipmentSlot.OFFHAND);
    }

    /**
     * 检查玩家所有盔甲槽位是否有任意一件镶嵌了灼热之眼宝石
     *
     * @param player 目标玩家
     * @return 如果任意盔甲槽位有宝石返回 true
     */
    public static boolean hasScorchingEyeGemInArmor(Player player) {
        // Checks head, chest, legs, feet in that order and stops at the first match; only the
        // boolean is returned, not the slot.
        return hasScorchingEyeGemInSlot(player, EquipmentSlot.HEAD)
                || hasScorchingEyeGemInSlot(player, EquipmentSlot.CHEST)
                || hasScorchingEyeGemInSlot(player, EquipmentSlot.LEGS)
                || hasScorchingEyeGemInSlot(player, EquipmentSlot.FEET);
    }

    /**
     * 获取第一个镶嵌了灼热之眼宝石的盔甲槽位
     * 优先级：胸甲 > 护腿 > 头盔 > 靴子
     *
     * @param player 目标玩家
     * @return 装备槽位，如果没有则返回 null
     */
    @Nullable
    public static EquipmentSlot getScorchingEyeGemArmorSlot(Player player) {
        // This order differs from hasScorchingEyeGemInArmor; with gems in both the helmet and the
        // chest piece, CHEST is returned.
        EquipmentSlot[] priority = {EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.HEAD, EquipmentSlot.FEET};
        for (EquipmentSlot slot : priority) {
            if (hasScorchingEyeGemInSlot(player, slot)) return slot;
        }
        // Null when none of the four armor slots carries the gem.
        return null;
    }

    // ==================== 灼热之眼宝石创建方法 ====================

    /**
     * 初始化宝石创建相关反射（懒加载）。
     * <p>
     * 延迟到首次调用才执行。
     * 如果等级列表为空会重置状态，下次调用时重试；其他失败则不再重试。
     */
    private static boolean ensureGemCreationInitialized() {
        // Unlike the other groups, the flag can be cleared again below, so a later call may retry.
        if (gemCreationInitialized) return !gemCreationFailed;
        gemCreationInitialized = true;
        try {
            // 获取 LootRarity 类
            Class<?> lootRarityClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.loot.LootRarity");

            // 通过 RarityRegistry.byOrdinal(int) 获取等级 Holder，
            // 从 Holder 取真实 LootRarity
            Class<?> rarityRegistryClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry");
            Class<?> dynamicHolderClass = Class.forName(
                    "dev.shadowsoffire.placebo.reload.DynamicHolder");

            // byOrdinal is static; an ordinal past the registered range makes invoke throw, which
            // the inner catch treats as the end of the list.
            java.lang.reflect.Method byOrdinalMethod = rarityRegistryClass.getMethod("byOrdinal", int.class);
            java.lang.reflect.Method holderGetMethod = dynamicHolderClass.getMethod("get");
            java.lang.reflect.Method holderIsBoundMethod = dynamicHolderClass.getMethod("isBound");

            // 按序号加载有效等级，最多 PURITY_WEIGHTS.length 个
            List<Object> rarities = new java.util.ArrayList<>();
            // At most six rarities are loaded, one per PURITY_WEIGHTS entry.
            for (int i = 0; i < PURITY_WEIGHTS.length; i++) {
                Object holder;
                try {
                    holder = byOrdinalMethod.invoke(null, i);
                } catch (Exception outOfRange) {
                    // 超出范围，停止遍历
                    break;
                }
                // The first null or unbound holder ends the loop, so the list is always a gap-free
                // run of ordinals starting at 0.
                if (holder == null || !(Boolean) holderIsBoundMethod.invoke(holder)) {
                    break; // 无效或未绑定，停止
                }
                // The resolved rarity object is stored, not its holder, because createGemStack is
                // looked up with LootRarity as its parameter.
                rarities.add(holderGetMethod.invoke(holder));
            }

            // No rarity at ordinal 0 yet means nothing can be created at this point.
            if (rarities.isEmpty()) {
                DestructiveMoon.LOGGER.warn("LootRarity 等级列表为空（数据包可能尚未加载），稍后重试");
                // Clearing the flag makes the next create call repeat the whole lookup;
                // gemCreationFailed stays false.
                gemCreationInitialized = false; // 允许下次重试
                return false;
            }
            // Assigned before the registry lookups, so a later exception still leaves rarityValues
            // filled while gemCreationFailed blocks its use.
            rarityValues = rarities.toArray();

            // 获取 GemRegistry.INSTANCE 和查找方法
            Class<?> gemRegistryClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry");
            gemRegistryInstance = gemRegistryClass.getField("INSTANCE").get(null);
            // The lookup method name is not fixed, so findLookupMethod searches for a suitable
            // one.
            gemLookupMethod = findLookupMethod(gemRegistryClass);

            // GemRegistry.createGemStack(Gem, LootRarity) → ItemStack
            Class<?> gemClass = Class.forName(
                    "dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem");
            // Signature (Gem, LootRarity); it is invoked later with a null receiver, as a static
            // method.
            createGemStackMethod = gemRegistryClass.getMethod("createGemStack", gemClass, lootRarityClass);

            DestructiveMoon.LOGGER.info("Apotheosis 宝石创建反射初始化成功！");
            return true;
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("Apotheosis 宝石创建反射初始化失败: {}", e.getMessage());
            // Any exception here is permanent: later calls return false without retrying.
            gemCreationFailed = true;
            return false;
        }
    }

    /**
     * 查找 GemRegistry 中用于按 ResourceLocation 获取宝石的方法。
     * 优先尝试常见命名，回退到按返回类型和参数筛选。
     */
    private static java.lang.reflect.Method findLookupMethod(Class<?> registryClass) throws NoSuchMethodException {
        // Each name is tried with a single ResourceLocation parameter, and the first public match
        // wins.
        String[] names = {"getValue", "get", "byKey", "getElement", "getRaw"};
        for (String name : names) {
            try {
                java.lang.reflect.Method m = registryClass.getMethod(name, ResourceLocation.class);
                DestructiveMoon.LOGGER.debug("找到宝石查找方法: {}", name);
                return m;
            } catch (NoSuchMethodException ignored) {
            }
        }
        // 回退：按参数类型为 ResourceLocation 且返回类型不是 void 的公开方法
        for (java.lang.reflect.Method m : registryClass.getMethods()) {
            // Fallback: the first public method taking exactly one ResourceLocation and returning
            // something; getMethods has no defined order, so the choice is arbitrary if several
            // match.
            if (m.getParameterCount() == 1
                    && m.getParameterTypes()[0] == ResourceLocation.class
                    && m.getReturnType() != void.class) {
                DestructiveMoon.LOGGER.debug("通过回退查找找到方法: {}", m.getName());
                return m;
            }
        }
        // Thrown as a checked exception, so the caller's catch marks gem creation as permanently
        // failed.
        throw new NoSuchMethodException("未在 " + registryClass.getName() + " 中找到合适的查找方法");
    }

    /**
     * 按权重随机选取纯净度等级（按等级序号依次对应）
     * <ul>
     *   <li>等级 0：40%</li>
     *   <li>等级 1：25%</li>
     *   <li>等级 2：18%</li>
     *   <li>等级 3：10%</li>
     *   <li>等级 4：5%</li>
     *   <li>等级 5：2%</li>
     * </ul>
     * 未命中时返回等级 0。
     */
    private static Object rollRandomPurity(RandomSource random) {
        // The roll is tested against running totals: a roll of 0.5 misses 0.40 but falls under
        // 0.65, giving index 1.
        float roll = random.m_188501_();
        float cumulative = 0f;
        // Bounded by both arrays; with only three rarities loaded the totals reach 0.83, so a roll
        // of 0.9 drops to the index 0 fallback.
        for (int i = 0; i < PURITY_WEIGHTS.length && i < rarityValues.length; i++) {
            cumulative += PURITY_WEIGHTS[i];
            if (roll < cumulative) return rarityValues[i];
        }
        // Also covers rounding, since the float sum of all six weights may fall just short of 1.
        return rarityValues[0];
    }

    /**
     * 随机创建一个灼热之眼宝石物品堆栈（按权重随机纯净度）。
     *
     * @param random 随机数发生器
     * @return 宝石物品堆栈；Apotheosis 未加载或尚未初始化时返回 ItemStack.EMPTY
     */
    public static ItemStack createRandomScorchingEyeGemStack(RandomSource random) {
        // Both guards return f_41583_, so callers cannot tell a missing mod from an initialization
        // that has not yet succeeded.
        if (!isApotheosisLoaded()) return ItemStack.f_41583_;
        if (!ensureGemCreationInitialized()) return ItemStack.f_41583_;
        try {
            // The id is parsed again on each call and handed to whichever lookup method
            // findLookupMethod chose.
            ResourceLocation gemId = new ResourceLocation(SCORCHING_EYE_GEM_ID);
            Object gem = gemLookupMethod.invoke(gemRegistryInstance, gemId);
            if (gem == null) {
                DestructiveMoon.LOGGER.warn("未在 GemRegistry 中找到宝石: {}", gemId);
                return ItemStack.f_41583_;
            }
            // The rarity is rolled only after the gem is known to exist.
            Object rarity = rollRandomPurity(random);
            // The result is cast directly; any other return type throws and is caught below as
            // f_41583_.
            return (ItemStack) createGemStackMethod.invoke(null, gem, rarity);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("创建灼热之眼宝石时出错: {}", e.getMessage());
            return ItemStack.f_41583_;
        }
    }

    /**
     * 创建指定纯净度的灼热之眼宝石物品堆栈。
     *
     * @param purityIndex 纯净度等级索引，超出范围时截断到有效区间
     * @return 宝石物品堆栈；Apotheosis 未加载或尚未初始化时返回 ItemStack.EMPTY
     */
    public static ItemStack createScorchingEyeGemStack(int purityIndex) {
        if (!isApotheosisLoaded()) return ItemStack.f_41583_;
        if (!ensureGemCreationInitialized()) return ItemStack.f_41583_;
        try {
            ResourceLocation gemId = new ResourceLocation(SCORCHING_EYE_GEM_ID);
            Object gem = gemLookupMethod.invoke(gemRegistryInstance, gemId);
            // A missing gem returns f_41583_ silently here, while the random variant logs a
            // warning.
            if (gem == null) return ItemStack.f_41583_;
            // Clamps into the loaded range: with six rarities, 9 becomes 5 and −2 becomes 0; with
            // one rarity every index maps to 0.
            int idx = Math.max(0, Math.min(purityIndex, rarityValues.length - 1));
            return (ItemStack) createGemStackMethod.invoke(null, gem, rarityValues[idx]);
        } catch (Exception e) {
            DestructiveMoon.LOGGER.error("创建灼热之眼宝石时出错: {}", e.getMessage());
            return ItemStack.f_41583_;
        }
    }

}
