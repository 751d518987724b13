package com.zalveto.games.gongzhu;

import org.anddev.andengine.entity.c.b_2;

public class EntityLayout {
    /**
     * Places text so x is the midpoint of its d() extent and the band from y to y + h shares its
     * midpoint with the m_() extent; y=100, h=40, m_()=20 gives 110.
     */
    public static void centerOnCell(final float x, final float y, final float h, final org.anddev.andengine.entity.f.a_2 text) {
        text.a(x - text.d() / 2.0f, y + h / 2.0f - text.m_() / 2.0f);
    }

    public static void addAlignedText(final org.anddev.andengine.entity.a_2 layer, final String text, final org.anddev.andengine.opengl.b.a_2 font, final float h, final float w, final float left, final float top, final org.anddev.andengine.util.c align) {
        final org.anddev.andengine.entity.f.b textFace = new org.anddev.andengine.entity.f.b(left, top, font, text);
        // Each helper keeps the other coordinate, so horizontal and vertical alignment can run in
        // either order.
        alignHorizontally(textFace, left, w, align);
        centerVertically(textFace, top, h);
        layer.c(textFace);
    }

    public static void addTextToLayer(final b_2 layer, final String text, final org.anddev.andengine.opengl.b.a_2 font, final float h, final float centerX, final float top) {
        final org.anddev.andengine.entity.f.b textFace = new org.anddev.andengine.entity.f.b(0, 0, font, text);
        // Same arithmetic as centerOnCell, applied to a text created at 0,0 and added through r().
        textFace.a(centerX - textFace.d() / 2.0f, top + h / 2.0f - textFace.m_() / 2.0f);
        layer.r().c(textFace);
    }

    public static org.anddev.andengine.entity.e.b addSprite(final org.anddev.andengine.opengl.texture.c.b_2 texture, final float x, final float y, final float w, final float h, final float rowHeight, final org.anddev.andengine.entity.b_2 layer) {
        final org.anddev.andengine.entity.e.b sprite = new org.anddev.andengine.entity.e.b(x, y, texture);
        sprite.d(w, h);
        // The second constructor coordinate, y, is also the start of the band of extent rowHeight the
        // sprite is centered in.
        centerVertically(sprite, y, rowHeight);
        layer.c(sprite);
        return sprite;
    }

    public static org.anddev.andengine.entity.f.b addAlignedTextToEntity(final String text, final org.anddev.andengine.opengl.b.a_2 font, final float x, final float y, final float h, final float w, final org.anddev.andengine.util.c align, final org.anddev.andengine.entity.b_2 layer) {
        final org.anddev.andengine.entity.f.b textFace = new org.anddev.andengine.entity.f.b(x, y, font, text);
        centerVertically(textFace, y, h);
        alignHorizontally(textFace, x, w, align);
        layer.c(textFace);
        return textFace;
    }

    public static org.anddev.andengine.entity.f.b addAlignedTextToLayer(final String text, final org.anddev.andengine.opengl.b.a_2 font, final float x, final float y, final float h, final float w, final org.anddev.andengine.util.c align, final b_2 layer) {
        final org.anddev.andengine.entity.f.b textFace = new org.anddev.andengine.entity.f.b(x, y, font, text);
        centerVertically(textFace, y, h);
        alignHorizontally(textFace, x, w, align);
        layer.r().c(textFace);
        return textFace;
    }

    public static org.anddev.andengine.entity.f.a_2 addTiledText(final String text, final int index, final org.anddev.andengine.opengl.b.a_2 font, final float x, final float y, final float h, final float w, final org.anddev.andengine.util.c align, final b_2 layer) {
        final org.anddev.andengine.entity.f.a_2 textFace = new org.anddev.andengine.entity.f.a_2(x, y, font, text, index);
        centerVertically(textFace, y, h);
        alignHorizontally(textFace, x, w, align);
        layer.r().c(textFace);
        return textFace;
    }

    /**
     * Keeps p() and centers the H() extent in the band from y to y + h; y=0, h=100, H()=30
     * gives 35.
     */
    public static void centerVertically(final org.anddev.andengine.entity.d.c entity, final float y, final float h) {
        entity.a(entity.p(), y + h / 2.0f - entity.H() / 2.0f);
    }

    /**
     * Any align other than RIGHT or CENTER leaves the entity where it was built. With x=10,
     * w=200, d()=50, RIGHT gives 160 and CENTER gives 85.
     */
    public static void alignHorizontally(final org.anddev.andengine.entity.d.c entity, final float x, final float w, final org.anddev.andengine.util.c align) {
        if (align == org.anddev.andengine.util.c.RIGHT) {
            entity.a(x + w - entity.d(), entity.q());
        }
        else if (align == org.anddev.andengine.util.c.CENTER) {
            entity.a(x + w / 2.0f - entity.d() / 2.0f, entity.q());
        }
    }
}
