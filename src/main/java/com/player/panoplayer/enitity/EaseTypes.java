/*
 * Easing choice for PanoPlayer.setAnimationViewMode; only one curve exists.
 */
package com.player.panoplayer.enitity;

/**
 * 视角动画的缓动曲线
 */
public enum EaseTypes {
    LinearEaseOuts
}
