package main;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import app.data.GameData;
import app.entity.LabeledActor;
import app.entity.StaticActor;
import app.graphics.Frame;
import app.menu.GameScene;
import app.view.Camera;
import app.view.Component;
import app.view.Layer;
import app.view.SpriteLayer;
import app.view.TileLayer;
import game.fight.TitleBanner;

/**
 * 地图加载器 - 从地图数据文件解析地图并构建场景
 * <p>
 * 文件格式：
 * <pre>
 * 文件头:
 *   byte  version                      -- 读取后忽略
 *
 * 图块集图片（readMapData）:
 *   若 image == null:
 *     int   imgDataLen                 -- 图片数据长度
 *     byte[] imgData                   -- 图片数据
 *   short frameCount                   -- 图块帧数
 *   short frameW, frameH               -- 帧宽高
 *   -- 按图片宽度自动切分行列 --
 *
 * 地图参数:
 *   int cols, rows, tileW, tileH       -- 列数/行数/格子宽/格子高
 *   byte layerCount                    -- 图层数量
 *
 * 每层数据:
 *   char type                          -- 'T'=地形图层, 'O'=物件图层
 *
 *   --- Tile 图层 (TileLayer) ---
 *   byte viewX, viewY, viewW, viewH    -- 视口
 *   int  tileCols, tileRows, offX, offY -- 列/行/偏移
 *   byte[][] tiles                     -- 图块索引数据
 *   → setTiles() + setOffset()
 *
 *   --- Sprite 图层 (SpriteLayer) ---
 *   见 readObjects
 * </pre>
 *
 */
public final class MapLoader extends Component {

	public static Unit loadMap(final Camera cam,final String filename,final String imagefile) {
		Unit hero = null;
		
		// If the resource is missing the stream is null; the resulting exception is swallowed and
		// null is returned.
		InputStream is = MapLoader.class.getResourceAsStream(filename);
		DataInputStream ds = new DataInputStream(is);
		try {
			
			// When imagefile is present the tile sheet is taken from it, so the embedded image
			// data in the file is skipped only if readMapData sees a non-null image.
			Image image=Image.createImage(imagefile);
			
			GameScene.getInstance().sendCommand((byte)32);
			hero = readMapData(cam, ds,image);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ds.close();
			} catch (Exception e) {
			}
		}
		return hero;
	}
	/** 读取地图数据文件 */
	private static Unit readMapData(final Camera scene, final DataInputStream ds,Image image) {
		Unit hero = null;
		try {
			// Version byte is read and discarded.
			ds.readByte();
			
			// 未提供图片时从流中读取内嵌图片数据
			if(image==null)
			{
			byte[] buf = new byte[ds.readInt()];
	        ds.read(buf);
	        image = Image.createImage(buf, 0 ,buf.length);
			}
	        
			Frame[] tiles = new Frame[ds.readShort()];
			final short frameWidth = ds.readShort(),  frameHeight = ds.readShort();
			// Tiles per sheet row; tile i sits at column i % framesPerRow, row i / framesPerRow. With a
			// 160-wide image and 16-wide tiles, tile 23 lies at (48, 2 × frameHeight).
			final int framesPerRow = image.getWidth() / frameWidth;
			for (int i = 0; i < tiles.length; i++) {
			
				tiles[i] = new Frame();
				tiles[i].setImage(image);
				tiles[i].setRegion(frameWidth*(i%framesPerRow), frameHeight*(i/framesPerRow), frameWidth, frameHeight);
				
			}
			GameScene.getInstance().sendCommand((byte)33);
			// The third and fourth ints serve as tile width and height: world size is cols × them,
			// and setTiles receives them.
			final int cols = ds.readInt(),rows = ds.readInt(), tileWidth = ds.readInt(), tileHeight= ds.readInt();
			final Layer[] layers = new Layer[ds.readByte()];
			char type;
			for (int i = 0; i < layers.length; i++) {
				
				if ((type = ds.readChar()) == 'T')//TileLayer
				{
					layers[i] = new TileLayer((byte) 0);
					final TileLayer tileLayer = (TileLayer) layers[i];
					try {
						tileLayer.setViewBounds(ds.readByte(), ds.readByte(), ds.readByte(), ds.readByte());
						final int tileCols = ds.readInt(), tileRows = ds.readInt(), offX = ds.readInt(), offY = ds.readInt();
						short[][] grid = new short[tileRows][tileCols];
						for (int row = 0; row < tileRows; row++) {
							for (int col = 0; col < tileCols; col++) {
								// 存储值减一；小于 -1 的按无符号字节还原
								short tile = (byte) (ds.readByte() - 1);
								if (tile < -1) {
									tile += 256;
								}
								grid[row][col] = tile;
							}
						}
						tileLayer.setTiles(tiles, grid, (short) tileWidth, (short) tileHeight);
						tileLayer.setOffset(offX, offY);
					} catch (final Exception e) {
					}
				} 
				else if (type == 'O')//SpriteLayer
				{
							
					layers[i] = new SpriteLayer((byte) 1);
					// Only the first object layer that returns a BattleUnit supplies the hero;
					// later layers are parsed but their units aren't returned.
					if (hero == null)
						hero = readObjects((SpriteLayer) layers[i], ds);
					else
					   readObjects((SpriteLayer) layers[i], ds);
					scene.setScene((SpriteLayer) layers[i]);
					
							
				}
				
				

			}
			scene.setWorldSize(cols * tileWidth, rows * tileHeight);
			scene.setLayers(layers);

			
			
		} catch (final Exception e) {
			
		}
		return hero;
	}
	
	/**
	 * 读取物件图层中的所有游戏物件
	 * <p>
	 * 每个物件的数据格式：
	 * <pre>
	 * 基本属性: x(short), y(short), z(short), width(short),
	 *           height(short), depth(short), kind(byte), 保留(byte), atkType(short)
	 *
	 * atkType 含义:
	 *   -1:  静态物体
	 *   -10: 带标记的静态物体
	 *   -2:  Quest 任务物体
	 *     → 后跟 questId(short), questType(byte), repeatable(byte),
	 *              questText(UTF), conditionCount(short)，
	 *              每个条件为 key(UTF) + count(short) + 附加数据
	 *     → 若 questId &lt; 200: NPC（LabeledActor + 动画渲染）
	 *     → 若 200 ≤ questId &lt; 220: 传送门
	 *     → 若 questId == 220: 存档点
	 *   0:       不创建物件
	 *   1~39:    BattleUnit；小于 32 时后跟 byte, byte, byte, short（忽略）
	 *   120~159: 物件精灵（SpriteObj 索引 = atkType - 120）
	 * </pre>
	 *
	 * @param layer  地图层
	 * @param ds     输入流
	 * @return 最后创建的 BattleUnit，没有则为 null
	 */
	private static Unit readObjects(final SpriteLayer layer, final DataInputStream ds) 
	{	
		Unit hero = null;
		
		 try {
			// The object layer's own view bounds precede the actor count.
			final byte numX = ds.readByte(), numY = ds.readByte(), denomX = ds.readByte(), denomY= ds.readByte();
			layer.setViewBounds(numX, numY, denomX, denomY);

			final short actorNum ;

			short x, y, z,width, height,depth,atkType ;
			 byte kind ;
			actorNum =ds.readShort();
			for (int i = 0; i < actorNum; i++) {
				x =ds.readShort();
				y= ds.readShort();
				z= ds.readShort();
				width= ds.readShort();
				height=ds.readShort();
				depth=ds.readShort();
				kind=ds.readByte();
				// Reserved byte, always skipped to keep the record aligned.
				ds.readByte();
				atkType=ds.readShort();
				System.out.println("物体类型"+atkType);
				
				if(atkType<0){
					if(atkType==-1)// 静态物体
					{
						final StaticActor  unit = new StaticActor((byte)0, false,x,y, z,width,height,depth);
						unit.setEnabled(false);
						layer.addActor(unit);	
						System.out.println("TX "+x+" TY "+width+" TW "+" TH "+height);
					}
					else
					if(atkType==-10)// 带标记的静态物体
					{
						final StaticActor  unit = new StaticActor((byte)0, false,x,y, z,width,height,depth);
						unit.setEnabled(false);
						unit.markTriggered(true);
						layer.addActor(unit);	
					}
					else if( atkType==-2)//任务物件
					{
						
						final short id=ds.readShort();
						final byte  type=ds.readByte();
						final byte   repeatTime=ds.readByte();
						final String text = ds.readUTF();
						
						// Each condition is key(UTF), count(short) and whatever readRequirement
						// consumes; its parsing must stay in step with this loop.
						final short conditionCount=ds.readShort();
						
						
						final Quest quest = new Quest(kind, true,x,y, z,width, height, depth);
						quest.setData(id, type, (repeatTime==1), text);
						
						
						for (int j = 0; j < conditionCount; j++) {
							final String key=ds.readUTF();
							final short count=ds.readShort();
							quest.readRequirement(key, count, ds);
							
							
							System.out.println(key+" "+count);
							
						}
					
						layer.addActor(quest);
						// Quest ids pick a display actor drawn with a fixed 32×64 box: NPCs use
						// object sprite 9, portals 12 and save points 13. Quests with ids of 221
						// or more get only the invisible trigger.
						if(id>=0 &&id<Quest.portalIdStart )//NPC
						{
							final LabeledActor actor2 = new LabeledActor(kind, true, x, y,z,(short)32 , (short)64, depth);
							
							for (int j = 0; j < Quest.specialNpcIds.length; j++) {
								// Only NPCs in specialNpcIds get a name label.
								if(id==Quest.specialNpcIds[j])
								{
									actor2.setLabel(TitleBanner.menuLabels[j+1]);
								}
								
							}
							
							actor2.setMap(SpriteCache2.getSpriteObj((byte)9, (byte)0));
							actor2.setCollisionLayer(layer);
							actor2.playSequence(0, true);
							layer.addActor(actor2);
							actor2.setPriority((byte)1);
							
						}
						else//传送门
						if(id>=Quest.portalIdStart&&id<Quest.saveIdStart 	)
						{
							LabeledActor actor2 = new LabeledActor(kind, true, x, y,z,(short)32, (short)64, depth);
							actor2.setLabel("Cửa Dịch Chuyển");
							actor2.setMap(SpriteCache2.getSpriteObj((byte)12, (byte)0));
							actor2.setCollisionLayer(layer);
							actor2.playSequence(0, true);
							layer.addActor(actor2);
							actor2.setPriority((byte)1);
						}
						else
						if(id>=Quest.saveIdStart&&id<	Quest.saveIdEnd)//存盘点
						{
							LabeledActor actor2 = new LabeledActor(kind, true, x, y,z, (short)32, (short)64,depth);
							actor2.setLabel("Đá Lưu Trữ");
							actor2.setMap(SpriteCache2.getSpriteObj((byte)13, (byte)0));
							actor2.setCollisionLayer(layer);
							actor2.playSequence(0, true);
							layer.addActor(actor2);
							actor2.setPriority((byte)1);
						}
						
					}
					
				}
				else 	
				if(atkType!=0)
				{
				if(atkType<40)//怪物 圣兽
				{
					
					
					 // Each BattleUnit overwrites hero, so the last one in the layer is returned.
					 // A target unit is also stored on the scene.
					 hero=( BattleUnit)GameData.getInstance().buildActor(atkType);
					 hero.setCollisionLayer(layer);
					 layer.addActor(hero);
					 hero.setup( kind, x, y, width, height);
					 
					 if (hero instanceof  BattleUnit){
						 GameScene.getInstance().target = ( BattleUnit)hero;
						 }
					 
					 // Types 1..31 carry 5 extra bytes in the record, and they must be consumed
					 // even though they go unused.
					 if(atkType<32)
					 {
					
					 ds.readByte();
					 ds.readByte();
					 ds.readByte();
					 ds.readShort();
					
					 }
					 
				}
				else
				if(atkType>=80&&atkType>=120&&atkType<160)// 物件精灵
				{	
					LabeledActor actor2 = new LabeledActor(kind, true, x, y,z, width, height,depth);
					 // Object sprite index is atkType - 120, so 120..159 map to 0..39 within the
					 // 60-slot cache.
					 actor2.setMap(SpriteCache2.getSpriteObj((byte)(atkType-120),(byte) 0));
					 actor2.setCollisionLayer(  layer);
					 actor2.playSequence(0, true);
					 layer.addActor(actor2);
					 // Type 130 is drawn with priority -1, every other object sprite with 1.
					 if(atkType==130)
						 actor2.setPriority((byte)-1);	
						 else
						 actor2.setPriority((byte)1);
				}
				}
			
					
					
				//显示场景加载进度条
				// Progress climbs one step per object but stops at 70.
				if (GameScene.getInstance().game.getProgress() < 70) {
					GameScene.getInstance().sendCommand((byte) (GameScene.getInstance().game.getProgress() + 1));
				}
			}
			
		 }catch (final Exception e) {
			e.printStackTrace();
		}
		return hero;
	 
	}
	
	
}
