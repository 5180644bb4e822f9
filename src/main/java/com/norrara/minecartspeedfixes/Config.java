/*
 * Declares the mod's server-side tunables as one NeoForge ModConfigSpec: the speed cap,
 * acceleration, curve braking and look-ahead, unpowered-rail momentum, and the HUD colours and
 * labels. A static initializer runs the private constructor against a fresh builder. The
 * constructor defines every entry inside named sections and keeps the returned value handles in
 * final fields. The built spec and the single instance are then published together. Other code
 * reads a setting through INSTANCE by calling get() on a handle, so it sees whatever the loaded
 * config holds at that moment.
 */
package com.norrara.minecartspeedfixes;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {

    /**
     * Single shared instance whose final fields are the value handles; it is the left half of the
     * pair built below.
     */
    public static final Config INSTANCE;
    /**
     * Built spec, handed to the mod container for registration; it and INSTANCE come from the same
     * builder run, so every handle in INSTANCE belongs to this spec.
     */
    public static final ModConfigSpec SPEC;

    static {
        // configure calls the constructor with the builder, builds the spec from everything that
        // call defined, and returns both. So the two statics are set together, or class
        // initialization fails if the constructor throws.
        final Pair<Config, ModConfigSpec> specPair = new ModConfigSpec.Builder().configure(Config::new);
        INSTANCE = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    // General
    public final ModConfigSpec.DoubleValue minecartMaxSpeed;

    // Acceleration
    public final ModConfigSpec.DoubleValue minecartAccelRate;
    public final ModConfigSpec.DoubleValue boostThreshold;

    // Deceleration & Braking
    public final ModConfigSpec.DoubleValue safeCurveSpeed;
    public final ModConfigSpec.DoubleValue decelThreshold;
    public final ModConfigSpec.DoubleValue minecartDecelSpeedMultiplier;
    public final ModConfigSpec.DoubleValue minecartDecelMinLookahead;
    public final ModConfigSpec.DoubleValue minecartDecelMaxLookahead;

    // Normal Rails Allowance
    public final ModConfigSpec.IntValue normalRailBaseAllowance;
    public final ModConfigSpec.DoubleValue normalRailScalingFactor;

    // HUD & Miscellaneous
    public final ModConfigSpec.BooleanValue displayMinecartSpeed;
    public final ModConfigSpec.ConfigValue<String> hudColorCodeBraking;
    public final ModConfigSpec.ConfigValue<String> hudColorCodeDecelerating;
    public final ModConfigSpec.ConfigValue<String> hudColorCodeAccelerating;
    public final ModConfigSpec.ConfigValue<String> hudColorCodeCruising;
    public final ModConfigSpec.ConfigValue<String> hudTextBraking;
    public final ModConfigSpec.ConfigValue<String> hudTextAscending;
    public final ModConfigSpec.ConfigValue<String> hudTextDecelerating;
    public final ModConfigSpec.ConfigValue<String> hudTextAccelerating;
    public final ModConfigSpec.ConfigValue<String> hudTextCruising;

    /**
     * Private so INSTANCE stays the only instance. Each push opens a named section and each pop
     * closes the most recently opened one. An entry lands in whichever section is open when it is
     * defined, so the order of push, define and pop calls decides the layout of the config file.
     */
    private Config(final ModConfigSpec.Builder builder) {
        builder.comment("General settings for minecart speed.")
                .translation("tyrsminecartspeedfixes.configuration.category.general")
                .push("General");
        // Units are blocks per tick at 20 ticks per second, so the default 2.0 is 40 blocks per
        // second; defineInRange fixes the allowed bounds at 0.1 to 4.0.
        minecartMaxSpeed = builder
                .comment(
                        "The absolute top speed limit for minecarts with a player passenger.",
                        "Vanilla default is 0.4 (8 blocks/second).",
                        "Standard high-speed value is 1.0 (20 blocks/second).",
                        "Max recommended is around 4.0 (80 blocks/second).")
                .translation("tyrsminecartspeedfixes.configuration.minecartMaxSpeed")
                .defineInRange("minecartMaxSpeed", 2.0, 0.1, 4.0);
        // Closes General so the acceleration entries start a sibling section rather than a nested
        // one.
        builder.pop();

        builder.comment("Settings related to minecart acceleration.")
                .translation("tyrsminecartspeedfixes.configuration.category.acceleration")
                .push("Acceleration");
        // At the default 0.008 per tick, gaining 1.0 block per tick of speed takes 125 ticks,
        // about 6.25 seconds; the 0.0 floor permits a rate of zero.
        minecartAccelRate = builder
                .comment(
                        "How quickly the minecart reaches top speed (Linear Acceleration).",
                        "Added to speed every single tick when on powered rails or down-slopes.",
                        "Example: 0.008 is a smooth, gradual increase. 0.02 is much faster.")
                .translation("tyrsminecartspeedfixes.configuration.minecartAccelRate")
                .defineInRange("minecartAccelRate", 0.008, 0.0, 1.0);
        // Shares the 0.1 to 4.0 bounds of minecartMaxSpeed, so the spec does not keep it at or
        // below the top speed. It is also the divisor in the normal-rail allowance formula further
        // down, and its 0.1 floor keeps that divisor above zero.
        boostThreshold = builder
                .comment(
                        "The speed threshold where 'High Speed Mode' activates (blocks/tick).",
                        "Default is 1.0 (20 blocks/second).",
                        "Once a powered rail pushes you to this speed, the mod's high-speed logic kicks in.")
                .translation("tyrsminecartspeedfixes.configuration.boostThreshold")
                .defineInRange("boostThreshold", 1.0, 0.1, 4.0);
        builder.pop();

        builder.comment("Settings for deceleration, braking, and curve look-ahead.")
                .translation("tyrsminecartspeedfixes.configuration.category.deceleration")
                .push("DecelerationAndBraking");
        // Range 0.1 to 2.0 is checked on its own, separate from minecartMaxSpeed, so the spec does
        // not force it below the top speed.
        safeCurveSpeed = builder
                .comment(
                        "Maximum speed allowed while turning corners or going up-slopes (blocks/tick).",
                        "Default is 0.6 (12 blocks/second).",
                        "If you go faster than this on a curve, you will likely derail or the cart will clamp.",
                        "The mod will automatically brake to this speed when approaching a curve.")
                .translation("tyrsminecartspeedfixes.configuration.safeCurveSpeed")
                .defineInRange("safeCurveSpeed", 0.6, 0.1, 2.0);
        // Default matches the vanilla cap quoted for minecartMaxSpeed, 0.4 blocks per tick.
        decelThreshold = builder
                .comment(
                        "The target speed when the cart slows down naturally (blocks/tick).",
                        "Default is 0.4 (8 blocks/second).",
                        "Happens when you haven't touched a powered rail for a while (normal rail limit).")
                .translation("tyrsminecartspeedfixes.configuration.decelThreshold")
                .defineInRange("decelThreshold", 0.4, 0.1, 2.0);
        // By the stated formula, the default 16.0 gives 32 blocks of look-ahead at 2.0 blocks per
        // tick and 4.8 blocks at 0.3; the minimum and maximum entries below describe the limits on
        // that distance.
        minecartDecelSpeedMultiplier = builder
                .comment(
                        "Controls how early the cart begins braking before a curve.",
                        "Formula: Look-ahead distance = current speed * multiplier.",
                        "Higher values mean the cart starts braking from further away for a smoother stop.",
                        "Default is 16.0.")
                .translation("tyrsminecartspeedfixes.configuration.minecartDecelSpeedMultiplier")
                .defineInRange("minecartDecelSpeedMultiplier", 16.0, 0.0, 100.0);
        // The minimum and maximum look-ahead ranges (0 to 100 and 0 to 500) are validated
        // separately, so the spec accepts a minimum above the maximum.
        minecartDecelMinLookahead = builder
                .comment(
                        "Minimum distance (in blocks) to always look ahead for curves.",
                        "Ensures you always have at least some warning, even at lower speeds.",
                        "Default is 6.0.")
                .translation("tyrsminecartspeedfixes.configuration.minecartDecelMinLookahead")
                .defineInRange("minecartDecelMinLookahead", 6.0, 0.0, 100.0);
        // Per the descriptions here, with the defaults the 32 blocks computed at 2.0 blocks per
        // tick is capped to 30, and the 4.8 at 0.3 is raised to the 6.0 minimum.
        minecartDecelMaxLookahead = builder
                .comment(
                        "Maximum distance (in blocks) the cart will look ahead for curves.",
                        "Caps the brake zone so you don't start braking miles before a turn at extreme speeds.",
                        "Default is 30.0.")
                .translation("tyrsminecartspeedfixes.configuration.minecartDecelMaxLookahead")
                .defineInRange("minecartDecelMaxLookahead", 30.0, 0.0, 500.0);
        // Pushed while DecelerationAndBraking is still open, so NormalRailAllowance becomes a
        // subsection of it rather than a top-level section.
        builder.comment("Settings for normal rail momentum and speed decay behavior.",
                "Controls how far minecarts can travel on unpowered rails before slowing down.")
                .translation("tyrsminecartspeedfixes.configuration.category.normalrails")
                .push("NormalRailAllowance");
        // An integer entry with a floor of 1, so the base allowance cannot be set to zero.
        normalRailBaseAllowance = builder
                .comment(
                        "Base number of normal rails the cart can travel before speed decay begins.",
                        "At or below boost threshold speed, you can travel this many normal rails without losing momentum.",
                        "Think of this as the 'momentum budget' for unpowered track segments.",
                        "Default is 12 blocks.")
                .translation("tyrsminecartspeedfixes.configuration.normalRailBaseAllowance")
                .defineInRange("normalRailBaseAllowance", 12, 1, 1000);
        // With the default factor 1.0 and threshold 1.0, a cart at 1.5 blocks per tick gets 12 ×
        // 1.5 × 1.0 = 18 rails; the 0.1 floor keeps the result above zero for any positive speed.
        normalRailScalingFactor = builder
                .comment(
                        "Adjusts how much momentum you keep at higher speeds on normal rails.",
                        "Formula: Allowed Rails = Base Allowance * (Current Speed / Boost Threshold) * Scaling Factor",
                        "Higher values = longer distances on normal rails without slowing down at high speeds.",
                        "Default is 1.0 (linear scaling). 1.5 = 50% more rails, 2.0 = double, etc.",
                        "Example: At 2.0x speed with factor 1.5, you get 12 * 2.0 * 1.5 = 36 normal rails allowed.")
                .translation("tyrsminecartspeedfixes.configuration.normalRailScalingFactor")
                .defineInRange("normalRailScalingFactor", 1.0, 0.1, 10.0);
        // Two pops are needed here: the first closes NormalRailAllowance and the second closes
        // DecelerationAndBraking, returning to the top level before Miscellaneous opens.
        builder.pop();
        builder.pop();

        // Holds the HUD switch plus four colour codes and five labels; the BRAKING and ASCENDING
        // states share the one braking colour.
        builder.comment("Miscellaneous settings.")
                .translation("tyrsminecartspeedfixes.configuration.category.misc")
                .push("Miscellaneous");
        displayMinecartSpeed = builder
                .comment(
                        "Show a speed meter (HUD) in the action bar while riding a fast minecart.",
                        "Displays current speed, status (ACCELERATING, BRAKING, etc.), and target speed.")
                .translation("tyrsminecartspeedfixes.configuration.displayMinecartSpeed")
                .define("displayMinecartSpeed", true);
        
        // Stored as free text: define with a string default sets no check on length or characters,
        // so keeping to the single-character 0-9/a-f form is up to whoever edits the file.
        hudColorCodeBraking = builder
                .comment(
                        "Color code for the BRAKING/ASCENDING status in the HUD.",
                        "Default is 'c' (red). Use Minecraft color codes (0-9, a-f) without the § symbol.")
                .translation("tyrsminecartspeedfixes.configuration.hudColorCodeBraking")
                .define("hudColorCodeBraking", "c");
        
        hudColorCodeDecelerating = builder
                .comment(
                        "Color code for the DECELERATING status in the HUD.",
                        "Default is 'e' (yellow). Use Minecraft color codes (0-9, a-f) without the § symbol.")
                .translation("tyrsminecartspeedfixes.configuration.hudColorCodeDecelerating")
                .define("hudColorCodeDecelerating", "e");
        
        hudColorCodeAccelerating = builder
                .comment(
                        "Color code for the ACCELERATING status in the HUD.",
                        "Default is 'a' (green). Use Minecraft color codes (0-9, a-f) without the § symbol.")
                .translation("tyrsminecartspeedfixes.configuration.hudColorCodeAccelerating")
                .define("hudColorCodeAccelerating", "a");
        
        hudColorCodeCruising = builder
                .comment(
                        "Color code for the cruising/speed display in the HUD.",
                        "Default is '6' (gold). Use Minecraft color codes (0-9, a-f) without the § symbol.")
                .translation("tyrsminecartspeedfixes.configuration.hudColorCodeCruising")
                .define("hudColorCodeCruising", "6");
        
        // Labels are free text as well; the spec accepts any string here.
        hudTextBraking = builder
                .comment(
                        "Text label for the braking status in the HUD.",
                        "Default is 'BRAKING'.")
                .translation("tyrsminecartspeedfixes.configuration.hudTextBraking")
                .define("hudTextBraking", "BRAKING");
        
        hudTextAscending = builder
                .comment(
                        "Text label for the ascending (up-slope) status in the HUD.",
                        "Default is 'ASCENDING'.")
                .translation("tyrsminecartspeedfixes.configuration.hudTextAscending")
                .define("hudTextAscending", "ASCENDING");
        
        hudTextDecelerating = builder
                .comment(
                        "Text label for the decelerating status in the HUD.",
                        "Default is 'DECELERATING'.")
                .translation("tyrsminecartspeedfixes.configuration.hudTextDecelerating")
                .define("hudTextDecelerating", "DECELERATING");
        
        hudTextAccelerating = builder
                .comment(
                        "Text label for the accelerating status in the HUD.",
                        "Default is 'ACCELERATING'.")
                .translation("tyrsminecartspeedfixes.configuration.hudTextAccelerating")
                .define("hudTextAccelerating", "ACCELERATING");
        
        hudTextCruising = builder
                .comment(
                        "Text label for the cruising/speed display in the HUD.",
                        "Default is 'Speed:'.")
                .translation("tyrsminecartspeedfixes.configuration.hudTextCruising")
                .define("hudTextCruising", "Speed:");
        // Closes Miscellaneous, leaving the builder at the top level so configure can build the
        // spec from a balanced set of sections.
        builder.pop();
    }

}
