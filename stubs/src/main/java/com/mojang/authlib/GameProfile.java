// Stand-in for authlib's GameProfile (not the real class): the player's name.
package com.mojang.authlib;

public record GameProfile(String name) {
}
