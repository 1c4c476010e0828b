/*
 * Quest is a map actor that, when the player overlaps it and its conditions pass, marks its id in
 * a static flag array shared by every Quest and runs the script named by its text. The map loader
 * builds one with the constructor, calls setData, then calls readRequirement once per condition,
 * each time reading that condition's payload from the same stream. update runs the checks in a
 * fixed order: scene interactive, overlap, player facing, trigger key, own flag and repeatability,
 * level bounds, then the mission and event lists. Event conditions read the same flag array, so
 * one quest firing can unlock or block others by id.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.data.GameData;
import app.entity.Entity;
import app.entity.LabeledActor;
import app.menu.GameScene;
import screen.SmsPurchaseScreen;

/**
 * 关卡交互物 - 地图上的一次性或可重复触发的交互物件
 * <p>
 * Quest 继承 LabeledActor，代表大地图上的交互物件。
 * 每个 Quest 有一个 id，触发后记录到 flags[] 数组对应索引。
 * <p>
 * 地图加载时按 ID 区间附加显示物件：
 * <ul>
 *   <li>0~199:  NPC</li>
 *   <li>200~219: 传送门（portalIdStart 起）</li>
 *   <li>220: 存档点（saveIdStart ~ saveIdEnd）</li>
 * </ul>
 * <p>
 * 触发条件（多维度检查）：
 * <ol>
 *   <li>与玩家碰撞且玩家处于特定状态</li>
 *   <li>questType 为 1 时需要按住触发键</li>
 *   <li>已触发过的只有 repeatable 时才能再次触发</li>
 *   <li>玩家等级在 [minLevel, maxLevel] 范围内</li>
 *   <li>需要任务前置（missionAddIds/missionRequiredIds/missionRemoveIds）</li>
 *   <li>需要事件标记（eventAddIds/eventRemoveIds）</li>
 * </ol>
 *
 * @see LabeledActor  基类
 * @see GameScene#runScript(String)  触发后运行脚本 /script/&lt;questText&gt;.sse
 * @see GameManager#isHeld(int)  按键检测
 */
public final class Quest extends LabeledActor {
	
	/** 按 id 记录是否已触发 */
	private static boolean flags[] = new boolean[400];
	/**
	 * Id ranges used by the map loader: ids from 0 up to portalIdStart get an NPC sprite,
	 * [portalIdStart, saveIdStart) a portal and [saveIdStart, saveIdEnd) a save point; with 221 as
	 * the end, only id 220 is a save point.
	 */
	public static short portalIdStart=200;
	public static short saveIdStart=220;
	public static short saveIdEnd=221;
	/**
	 * Position j in this list selects label j+1; for example, id 28 sits at j = 1 and gets
	 * menuLabels[2].
	 */
	public static short[] specialNpcIds={0,28,139,140,141};// 这些 NPC 使用 menuLabels 中的名称标签
	
	/** Quest唯一ID（用于 flags[] 数组索引） */
	private short questId;
	/** 触发类型：0=接触即触发, 1=需按住按键触发 */
	private byte questType;
    /**
     * Script name handed to GameScene.runScript when the quest fires.
     */
    private String questText;
    private boolean repeatable;
    
    /** 玩家等级需在此范围内才能触发 */
    private short minLevel;
    /**
     * A value of -1 means no bound on that side.
     */
    private short maxLevel; 
    
    // ============= 触发前提条件 =============
    private short[] skillAddIds;
    private short[] skillRemoveIds;
    private short[] itemAddIds;
    private short[] itemRemoveIds;
    private short[] missionAddIds;// 对应条目状态须全部为 3
    private short[] missionRequiredIds;// 玩家须全部拥有
    private short[] missionRemoveIds;// 对应条目状态均不得为 3
    private short[] eventAddIds;
    private short[] eventRemoveIds;
    
    
    /**
     * Whatever the solid argument is, the base class gets true and the solid field is set to true.
     */
    public Quest(byte kind, boolean solid,short tx, short ty, short tw, short th, short fc, short fr) {
		
    	super(kind, true, tx, ty, tw, th, fc, fr);
		this.solid=true;
		setEnabled(false);
		
		setSprite((byte)-1,(byte)-1);
		
	}
	/**
	 * Both level bounds are reset to -1 here, so this must run before readRequirement or any level
	 * condition already read is lost; the map loader keeps that order.
	 */
	public final void setData(final short questID,final byte questType,final boolean repeatable,final String text)
	{
		this.questId = questID;
		this.questType = questType;
		
		this.repeatable=repeatable;
		this.questText=text;
		this.minLevel=-1;
		this.maxLevel=-1;
		
		
	}
	/**
	 * Clears all 400 flags, so every quest and event condition starts over, and also clears two
	 * status fields on SmsPurchaseScreen.
	 */
	public static void resetFlags(){
		
		for (int i=0;i<flags.length;i++)
		{
		flags[i]=false;
			
		}
		SmsPurchaseScreen.verified = false;
		SmsPurchaseScreen.pending = false;
	}
	/**
	 * Keys are matched by suffix, so any prefix before the suffix is accepted. For level keys,
	 * count is the bound itself; for list keys, count is how many shorts follow in ds, for example
	 * "Event+" with count 2 reads two ids. Money keys and unknown keys read nothing more, so the
	 * next key is read right after the count.
	 */
	public final void readRequirement(final String type,final short count,final DataInputStream ds) 
	{
	
		try
		{
		
		if(type.endsWith("MiniLevel"))
		{
			this.minLevel=count;
			
		}
		else
		if(type.endsWith("MaxLevel"))
		{
			this.maxLevel=count;
			
		}
		else
		if(type.endsWith("MiniMoney"))
		{
			// 金钱条件不参与判定
		}
		else
		if(type.endsWith("MaxMoney"))
		{
			// 金钱条件不参与判定
		}
		else
		if(type.endsWith("Skill+"))
		{
			this.skillAddIds=new short[count];
			for (int i=0;i<count;i++)
			{
				this.skillAddIds[i]=ds.readShort();
				
			}
			
				
			
		}
		else
		if(type.endsWith("Skill-"))
		{
			this.skillRemoveIds=new short[count];
			for (int i=0;i<count;i++)
			{
				this.skillRemoveIds[i]=ds.readShort();
				
			}
			
				
			
		}
		else
			if(type.endsWith("Item+"))
			{
				this.itemAddIds=new short[count];
				for (int i=0;i<count;i++)
				{
					this.itemAddIds[i]=ds.readShort();
					
				}
				
					
				
			}
			else
			if(type.endsWith("Item-"))
			{
				this.itemRemoveIds=new short[count];
				for (int i=0;i<count;i++)
				{
					this.itemRemoveIds[i]=ds.readShort();
					
				}
				
					
				
			}
			else
			if(type.endsWith("Mission+"))
			{
				this.missionAddIds=new short[count];
				for (int i=0;i<count;i++)
				{
					this.missionAddIds[i]=ds.readShort();
					
				}
				
					
				
			}
			else
			if(type.endsWith("Mission="))
			{
				this.missionRequiredIds=new short[count];
				for (int i=0;i<count;i++)
				{
					this.missionRequiredIds[i]=ds.readShort();
					
				}
				
					
				
			}
			else
			if(type.endsWith("Mission-"))
			{
				this.missionRemoveIds=new short[count];
				for (int i=0;i<count;i++)
				{
					this.missionRemoveIds[i]=ds.readShort();
					
				}
				
					
				
			}
			
			
			
			else
			if(type.endsWith("Event+"))
			{
				this.eventAddIds=new short[count];
				for (int i=0;i<count;i++)
				{
					this.eventAddIds[i]=ds.readShort();
					
				}
				
					
				
			}
			else
			if(type.endsWith("Event-"))
			{
				this.eventRemoveIds=new short[count];
				for (int i=0;i<count;i++)
				{
					this.eventRemoveIds[i]=ds.readShort();
					
				}
				
					
				
			}

			
		
		
	}catch(IOException ioe) {      }
		
	}
	
	/**
	 * Returns the quest id, which is its type id.
	 */
	public final short getTypeId(){
		return questId;
	}
	/**
	 * id must lie in 0..399; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean isFlagSet(final short id){
		return flags[id];
	}
	private boolean isOwnFlagSet(){
		return flags[questId];
	}
	/**
	 * Every path returns false; the method acts only through side effects. Overlap is tested
	 * between this actor's rectangle and the engine player's rectangle.
	 */
	public final boolean update(final int delta) {
		if(!GameScene.getInstance().interactive)
			return false;
		
	    final Entity player = GameManager.getInstance().engine.getPlayer();
	    if (Collision.overlaps(getLeft(), getTop(), getWidth(),getHeight(), player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()))
	    {

	    	// 仅在玩家处于这些状态时触发
	    	 if((( GameScene.getInstance().getPlayer().getFacing() == 0)
	    			 ||( GameScene.getInstance().getPlayer().getFacing() == 2)
	    			 ||( GameScene.getInstance().getPlayer().getFacing() == 3)
	    			 ||( GameScene.getInstance().getPlayer().getFacing() == 1)
	    			 ||( GameScene.getInstance().getPlayer().getFacing() == 4)
	    			 ||( GameScene.getInstance().getPlayer().getFacing() == 12)
	    			 ) 
	    			&&
	    	   (	 (questType ==1 && GameManager.isHeld(262656))
	    		||(questType ==0)
	    	    ))
	    	   
	    	{
	    		// Same as "not yet fired, or repeatable".
	    		if(!isOwnFlagSet() || (isOwnFlagSet()&& repeatable))
	    		{
	    			
	    			// Level bounds set the starting value, and every later list check can only
	    			// turn it false. For example, with minLevel 5 and a level-3 player, allowed is
	    			// false and no list is looked at.
	    			boolean allowed = false;
    		    	
	    			final Hero myCharacter = GameScene.getInstance().getPlayer();
    		    	
    		    	// Level bounds are checked first; each later list check runs only while allowed
    		    	// is still true, and a null list means no condition.
    		    	if((this.minLevel>-1&&myCharacter.getLevel()<this.minLevel))
    		    	{
    		    		allowed = false;
    		    	}
    		    	
    		    	else
    		    	if((this.maxLevel>-1&&myCharacter.getLevel()>this.maxLevel ))
    		    	{
    		    		allowed= false;
    		    	}
    		    
    		    	else
    		    	{
    		    		allowed= true;
    		    	}
    		    	
      if(allowed)	    	
    		    	if(this.missionAddIds!=null)
    		    	{
    		    		for (int i=0;i<this.missionAddIds.length;i++)
    		    		{
    		    			// Each mission+ entry must have type 3, and each mission- entry
    		    			// (below) must not; mission= instead tests the player's tasks.
    		    			if(GameData.getInstance().getTask(this.missionAddIds[i]).getState()!=3)
    		    			allowed =false;
    		    		}	
    		    	}
    		    	
    		    	
      if(allowed)	    	
    		    	if(this.missionRequiredIds!=null)
   		    		{
   		    			// Passes only if the player holds every listed task.
   		    			for (int i=0;i<this.missionRequiredIds.length;i++)
   		    			{
   		    					boolean foundStatus=myCharacter.hasTask(this.missionRequiredIds[i]);
   		    					if(!foundStatus)
   		    						allowed =false;
   		    			}	
   		    		}
	    		    	
     if(allowed)	    	
    		           if(this.missionRemoveIds!=null)
   		    		{
   		    			for (int i=0;i<this.missionRemoveIds.length;i++)
   		    			{
   		    				if(GameData.getInstance().getTask(this.missionRemoveIds[i]).getState()==3)
   		    				allowed =false;
   		    			}	
   		    		}
	    		    	
      if(allowed)	    	
    		           if(this.eventAddIds!=null)
	    		    	{
	    		    		// Event ids are quest flag ids: an entry of 5 requires that the quest
	    		    		// with id 5 has already fired.
	    		    		for (int i=0;i<this.eventAddIds.length;i++)
	    		    		{
	    		    			if(!isFlagSet(this.eventAddIds[i]))
	    		    			allowed =false;
	    		    		}	
	    		    	}	   
	    		    	
       if(allowed)	    	
    		           if(this.eventRemoveIds!=null)
	    		    	{
	    		    		// Any listed flag that is already set blocks this quest.
	    		    		for (int i=0;i<this.eventRemoveIds.length;i++)
	    		    		{
	    		    			if(isFlagSet(this.eventRemoveIds[i]))
	    		    			allowed =false;
	    		    		}	
	    		    	}	   

    		    	
					
    			if (allowed) {
    				
    				// A kind of 0 leaves the player's kind unchanged.
    				if(getKind() !=0)
    				{
    					GameManager.getInstance().engine.getPlayer().setKind(getKind());
    					
    				}
    				
    				// Enemies are reset and the player's lock, hit, combo and burst state are
    				// cleared before the script starts.
    				GameManager.getInstance().engine.resetEnemies();
    				
    				GameManager.getInstance().engine.getPlayer().locked = false;
    				GameManager.getInstance().engine.getPlayer().hitCount = 0;
    				GameManager.getInstance().engine.getPlayer().comboCounter = 0;
    				GameManager.getInstance().engine.getPlayer().burstAttack = false;
    				// Once this flag is set, a quest that is not repeatable stops firing on later
    				// frames even while the player keeps overlapping it. A repeatable quest of
    				// type 0 fires again on every update whose checks pass.
    				flags[questId] = true;

    				// 显示任务文本
    				GameScene.getInstance().runScript(questText);
    				
    				
    			}
    		}

	    }

		}   
		   
		return false;
	}
	
	/**
	 * Condition arrays are dropped after the base class releases its own state.
	 */
	public final void dispose() {
		super.dispose();
		skillAddIds = null;
	skillRemoveIds = null;
	itemAddIds = null;
	 itemRemoveIds = null;
	missionAddIds = null;
	 missionRequiredIds = null;
	 missionRemoveIds = null;
	eventAddIds = null;
	 eventRemoveIds = null;
	   
	}


	
	public final void paint(final Graphics graphics, final int x,final int y) {
	
		super.paint(graphics, x, y);

	}
	/**
	 * Returns the live array itself, so any write through it changes the state shared by all
	 * quests.
	 */
	public static boolean[] getFlags() {
		return flags;
	}
	public static void setFlag(final int i, boolean value) {
		flags[i] = value;
	}
}
