/*
 * Lets WorldEditCuiBridge see every payload that reaches the client listener's method_11152.
 */
package com.garsavan.mods.regionselectionviewer.mixin.client;

import com.garsavan.mods.regionselectionviewer.client.bridge.WorldEditCuiBridge;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_634;
import net.minecraft.class_8710;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_634.class)
public abstract class ClientPacketListenerMixin {

    /**
     * Injected at HEAD, so the bridge sees the payload before the listener's own handling runs;
     * the callback is never cancelled, so normal handling still follows.
     */
    @Inject(method = "method_11152", at = @At("HEAD"))
    private void rsv$observeWorldEditCuiPayload(class_8710 payload, CallbackInfo ci) {
        WorldEditCuiBridge.acceptPayload(payload);
    }
}
