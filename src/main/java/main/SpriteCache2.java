/*
 * Keeps lazily loaded sprite sheets in fixed-size static arrays, one array per kind of asset. On
 * its first request, each getter builds a path from the id, loads the image and its matching
 * .sprite file, stores the result and hands back that same object on later calls. An empty slot
 * after a failed load means the next call tries to load it again. The clear methods release cached
 * sheets and empty their slots. clearCharacterSprites also empties the sprite-object cache and
 * keeps the player's current character sheet, while clearAll releases everything.
 */
package main;

import javax.microedition.lcdui.Image;

import app.graphics.Button;
import app.graphics.SpriteSheet;
import app.menu.GameScene;

/**
 * 精灵缓存仓库 - 管理游戏中所有精灵图集的懒加载与缓存
 * <p>
 * 本类使用静态数组缓存所有精灵资源（人物/物件/特效/装备/文字等），
 * 提供按需加载功能——首次访问时才从资源文件加载到内存，后续直接从缓存返回。
 * 切场景时可以选择性清理。
 * <p>
 * 静态资源路径约定：
 * <ul>
 *   <li>人物精灵: /Character/{id}.png + /Character/{id}.sprite</li>
 *   <li>特效精灵: /Effect/{id}.png + /Effect/{id}.sprite</li>
 *   <li>物件精灵: /SpriteObj/{id}.png + /SpriteObj/{id}.sprite</li>
 *   <li>装备贴图: /Equ/0.png + /Equ/equ.sprite</li>
 *   <li>光效贴图: /Equ/light.png + /Equ/light.sprite</li>
 *   <li>字体图集: /GameUIRes/font/font.png + font.sprite</li>
 * </ul>
 *
 * @see ResourceManager 底层图片加载
 */
public final class SpriteCache2 {
	
	// ============= 各种精灵仓库 =============
    private static SpriteSheet[] characterSprites = new SpriteSheet[210]; // 人物精灵(id + 30×level)
    /**
     * Array lengths set the valid ids: getSpriteObj accepts 0..59 and getEffectSprite accepts
     * 0..19; any other id returns null.
     */
    private static SpriteSheet[] spriteObjSprites = new SpriteSheet[60];   // 物件精灵(NPC/传送门/存档点等)
    private static SpriteSheet[] effectSprites = new SpriteSheet[20];      // 特效精灵
    private static SpriteSheet[] equipSprites = new SpriteSheet[1];        // 装备贴图
    private static SpriteSheet[] lightSprites = new SpriteSheet[1];        // 光效贴图
    private static Button[] fontSprites = new Button[42];                  // 字体按钮
    
    // ============= 资源路径 =============
	private static String characterPath = "/Character/";
	private static String spriteObjPath = "/SpriteObj/";
	private static String effectPath = "/Effect/";
    
    /**
	 * 获取人物精灵表（懒加载+缓存）
	 * <p>
	 * 资源索引计算规则：id + 30 × level（每级30个种类）
	 * 第二次访问直接返回缓存，无需重新加载。
	 *
	 * @param id    人物种类
	 * @param level 等级
	 * @return SpriteSheet 或 null（索引越界）
	 */
	public static SpriteSheet getCharacterSprite(byte id, byte level) {
	    // Slot is id + 30 × level, so it must fall within 0..209. For example, id 5 at level 2
	    // uses slot 65, and id 0 at level 7 would be 210, which is out of range and returns null.
	    int index = id + 30 * level;
	    if (index < 0 || index >= characterSprites.length)
	        return null;

	    // Only an empty slot triggers a load; a failed load leaves it empty, so the next call
	    // tries again.
	    if (characterSprites[index] == null) {
	        try {
	            Image image = ResourceManager.loadImage(characterPath + id + ".png", level);
	            characterSprites[index] = SpriteSheet.load(characterPath + id + ".sprite", image);

	            // Character 0 carries a second sheet ("01" files) appended to the first; both must
	            // load, or the slot is left null.
	            if (id == 0) {
	                image = ResourceManager.loadImage(characterPath + id + "1.png", level);
	                characterSprites[index] = characterSprites[index].addSheet(characterPath + id + "1.sprite", image);
	            }
	        } catch (Exception e) {
	            characterSprites[index] = null;
	            e.printStackTrace();
	        }
	    }
	    return characterSprites[index];
	}

	/**
	 * 获取物件精灵
	 */
	public static SpriteSheet getSpriteObj(byte id, byte arg1) {
		int index = id;
		if (index < 0 || index >= spriteObjSprites.length)
			return null;
		if (spriteObjSprites[index] == null) {
			try {
				Image image = ResourceManager.loadImage(spriteObjPath + id + ".png", 0);
				spriteObjSprites[index] = SpriteSheet.load(spriteObjPath + id + ".sprite", image);
			} catch (Exception e) {
				System.out.println("Read Sprite Mesh  Error! ");
				e.printStackTrace();
			}
		}

		return spriteObjSprites[index];
	}

	/**
	 * 获取特效 精灵表
	 */
	public static SpriteSheet getEffectSprite(final byte id, byte arg1) {
		
		int index = id;
		if (index < 0 || index >= effectSprites.length)
			return null;
		if (effectSprites[index] == null) {
			try {
				Image image = ResourceManager.loadImage(effectPath + id + ".png", 0);
				effectSprites[index] = SpriteSheet.load(effectPath + id + ".sprite", image);
				// Effect 0 is built from three sheets: the base one, then "01" and "02" appended
				// in turn. If one of the later loads fails, the slot keeps whatever had been
				// combined up to that point.
				if (id == 0) {
					image = ResourceManager.loadImage(effectPath + id + "1.png", 0);
					Image image2 = ResourceManager.loadImage(effectPath + id + "2.png", 0);
					effectSprites[index] = effectSprites[index].addSheet(effectPath + id + "1.sprite", image);
					effectSprites[index] = effectSprites[index].addSheet(effectPath + id + "2.sprite", image2);
				}
			} catch (Exception e) {
				System.out.println("Read Sprite Mesh  Error! ");
				e.printStackTrace();
			}
		}

		return effectSprites[index];
	}

	/**
	 * 获取字体 图片
	 */
	public static Button[] getFontSprites() {

		// Slot 0 marks whether fonts are loaded. loadAll replaces the whole array, so its length
		// becomes whatever loadAll returns; after clearAll empties slot 0, the next call loads
		// them again.
		if (fontSprites[0] == null) {
			try {
				fontSprites = Button.loadAll("/GameUIRes/font/font.sprite", Image.createImage("/GameUIRes/font/font.png"));
			} catch (Exception e) {
				System.out.println("Read Item Skin Error! ");
				e.printStackTrace();
			}
		}

		return fontSprites;
	}

	private static void clearSpriteObjs() {
		for (int i = 0; i < spriteObjSprites.length; i++) {
			if (spriteObjSprites[i] != null) {
				spriteObjSprites[i].release();
				spriteObjSprites[i] = null;
			}
		}
	}

	/**
	 * The player's sprite index is looked up through GameScene on each pass, so a player must
	 * exist when this is called. Effect, font, equipment and light sheets are kept.
	 */
	public static void clearCharacterSprites() {
		clearSpriteObjs();

		for (int i = 0; i < characterSprites.length; i++) {
			// 跳过玩家当前使用的精灵
	    		if(i !=GameScene.getInstance().getPlayer().getSpriteIndex()){
				if (characterSprites[i] != null) {
					characterSprites[i].release();
					characterSprites[i] = null;
				}
	    		 
	    		}
			}
		
	}

	/**
	 * 释放指定人物精灵资源
	 */
	public static void removeCharacterSprite(final byte id, byte arg1) {

		// Uses the same id + 30 × level slot as getCharacterSprite but checks no bounds, so an
		// out-of-range slot throws ArrayIndexOutOfBoundsException.
		int index = id + 30 * arg1;

		if (characterSprites[index] != null) {
			characterSprites[index].release();
			characterSprites[index] = null;
		}
	}

	/**
	 * 释放所有精灵资源
	 */
	public static void clearAll() {
		// Unlike clearCharacterSprites, this also releases the player's current character sheet.
		clearSpriteObjs();
		for (int i = 0; i < characterSprites.length; i++) {
			if (characterSprites[i] != null) {
				characterSprites[i].release();
				characterSprites[i] = null;
			}
		}

		for (int i = 0; i < effectSprites.length; i++) {
			if (effectSprites[i] != null) {
				effectSprites[i].release();
				effectSprites[i] = null;
			}
		}
		for (int i = 0; i < fontSprites.length; i++) {
			if (fontSprites[i] != null) {
				fontSprites[i].release();
				fontSprites[i] = null;
			}
		}
		for (int i = 0; i < equipSprites.length; i++) {
			if (equipSprites[i] != null) {
				equipSprites[i].release();
				equipSprites[i] = null;
			}
		}
		for (int i = 0; i < lightSprites.length; i++) {
			if (lightSprites[i] != null) {
				lightSprites[i].release();
				lightSprites[i] = null;
			}
		}

	}

	/**
	 * 获取装备贴图（参数不参与选择，始终使用第 0 项）
	 */
	public static SpriteSheet getEquipSprite(final int index) {

		if (0 >= equipSprites.length)
			return null;

		if (equipSprites[0] == null) {
			try {
				Image image = Image.createImage("/Equ/0.png");
				equipSprites[0] = SpriteSheet.load("/Equ/equ.sprite", image);
			} catch (Exception e) {
				System.out.println("Read Sprite Mesh  Error! ");
				e.printStackTrace();
			}
		}

		return equipSprites[0];
	}

	/**
	 * 获取光效精灵表
	 */
	public static SpriteSheet getLightSprite() {
		// Same lazy pattern with a single fixed slot; a failed load leaves it empty for a retry on
		// the next call.
		if (lightSprites[0] == null) {
			try {
				Image image = Image.createImage("/Equ/light.png");
				lightSprites[0] = SpriteSheet.load("/Equ/light.sprite", image);
			} catch (Exception e) {
				System.out.println("Read Sprite Mesh  Error! ");
				e.printStackTrace();
			}
		}

		return lightSprites[0];
	}
}
