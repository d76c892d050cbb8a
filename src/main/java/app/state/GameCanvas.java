/*
 * Holds the game's shared static state: the hero roster and party, a 255-slot bag with parallel
 * counts, gold, script variables, cached item and monster tables and one MIDI player. Loaders read
 * binary resources into this state, and lookups search maps, scenes and battles by name. Items are
 * parsed lazily from an indexed blob and cached in id order, and the bag compares items by object
 * identity, so item objects should come from getItemById. A canvas instance runs a startup phase
 * that decrypts an embedded container into a splash image and twenty integers, shows the splash
 * for a fixed number of frames, then raises debugLevel so openResource returns streams, and hands
 * control to the MIDlet. entries must be loaded before loadHeroes, and loadItemIndex and
 * loadMonsterIndex must run before item or monster lookups.
 */
package app.state;

import app.screen.BattleScreen;
import app.screens.MainMenuScreen;
import game.npc.Dialogue;
import game.npc.NpcEntry;
import game.npc.NpcInfo;
import game.task.Cursor;
import app.util.Util;
import items.Consumable;
import items.Equipment;
import items.Item;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import main.MainMIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Read only by isAudioEnabled, together with bgmEnabled.
    */
   private static boolean fxEnabled = true;
   private static boolean bgmEnabled = true;
   public static boolean active = true;
   /**
    * Reset to 0 by loadHeroes when a new game starts.
    */
   public static short mapIndex = 0;
   public static boolean partyFollows = true;
   /**
    * The full roster read by loadHeroes. party is always derived from it by filterActive, so
    * heroes leave or join through the isInParty flag rather than by editing party directly.
    */
   public static Hero[] allHeroes = null;
   /**
    * One row per hero with 11 values, read from c.dat as shorts and widened to int, in the same
    * order as allHeroes.
    */
   public static int[][] heroGear = null;
   /**
    * Indexed by hero id in loadHeroes and joinParty, so it must have an element for every hero id.
    * findNpcByName and findDialogueByName also search it by name.
    */
   public static NpcEntry[] entries = null;
   /**
    * flags[0] decides whether playMidi may start a new player.
    */
   public static boolean[] flags = new boolean[]{false, false, true};
   public static boolean paused = false;
   public static boolean loaded = false;
   /**
    * Maps an Integer map screen id to the byte snapshot that storeCurrentState takes from that
    * map.
    */
   public static Hashtable saveCache = new Hashtable();
   /**
    * Parallel arrays from monster.dat: monsterOffsets[i] is where the record for monsterIds[i]
    * starts inside monsterData. They are not sorted, and loadMonster scans them linearly.
    */
   private static short[] monsterIds = null;
   private static int[] monsterOffsets = null;
   private static byte[] monsterData = null;
   public static Cursor currentScene = null;
   public static short currentEntryId = -3;
   /**
    * Items already parsed from itemData. The array is kept in ascending id order so getItemById
    * can binary search it, and it is replaced by a new array on every insert or removal.
    */
   private static Item[] itemCache = null;
   /**
    * Parallel arrays from i.dat. sortByKey orders itemIds ascending and moves each offset with its
    * id, which Util.binarySearch in getItemById relies on.
    */
   private static short[] itemIds = null;
   private static int[] itemOffsets = null;
   private static byte[] itemData = null;
   public static int cameraMode = 2;
   public static short cameraActorId = -1;
   public static MainMenuScreen mapScreen = null;
   public static int mapId = 1;
   /**
    * Defaults for the start position. loadHeroes overwrites them with map 33, tile (5, 6).
    */
   public static int startTileX = 20;
   public static int startTileY = 20;
   /**
    * The in-party heroes in roster order, rebuilt with filterActive whenever a hero joins or
    * leaves. It is null until loadHeroes succeeds.
    */
   public static Hero[] party = null;
   /**
    * Script variables indexed by the unsigned value of a byte key, so every key from 0 to 255 has
    * its own cell.
    */
   public static byte[] variables = new byte[256];
   /**
    * Kept between 0 and 65534 by addGold.
    */
   public static int gold = 0;
   /**
    * Slot i of bag pairs with bagCounts[i]. A consumable uses one slot holding up to 255, and each
    * copy of any other item uses its own slot with count 1. A null slot always has count 0 after
    * removeItems.
    */
   public static Item[] bag = new Item[255];
   public static int[] bagCounts = new int[255];
   public static Image digitImage = null;
   public static int digitWidth = 0;
   public static Image buttonImage = null;
   public static Image selectedTabImage = null;
   public static Image tabImage = null;
   public static int tabWidth = 0;
   public static Image fontImage = null;
   public static Image slashImage = null;
   public static Image moneyImage = null;
   public static Image greenDigitImage = null;
   public static Image redDigitImage = null;
   public static Image hpImage = null;
   public static Image mpImage = null;
   public static Image apImage = null;
   public static Image statusIcon = null;
   public static Image mapImage = null;
   public static Image minimapImage = null;
   public static Image shadowImage = null;
   public static Image[] tabIcons = null;
   public static Image[] tabCaptions = null;
   public static NpcInfo npcInfo = null;
   public static Image pointerImage = null;
   public static Image npcImage = null;
   private static String[][] messageTable = null;
   public static String[] messages = null;
   public static boolean inBattle = false;
   public static int battleTurn = 0;
   public static byte lastDirection = -1;
   public static byte state = 0;
   public static int targetX = -1;
   public static int targetY = -1;
   public static int counter = 0;
   public static Cursor nextScene;
   /**
    * At most one player exists at a time. stopMusic releases it and sets this field to null, which
    * makes the next playMidi build a new one.
    */
   private static Player midiPlayer;
   /**
    * The track id last requested through playMidi, or -1 after a stop request.
    */
   public static int currentMidi;
   public static int midiLoops;
   private static Vector effectQueue;
   /**
    * Twenty entries. loadSplash fills each with the decimal text of an int, paint then transforms
    * one entry per frame with decodeString, and the check methods hash entries 6, 16 and 17.
    */
   private static String[] encodedStrings;
   /**
    * The embedded container assigned in the static block. loadSplash replaces it with the
    * decrypted payload and then sets it to null to release the memory.
    */
   private static byte[] data;
   /**
    * How many entries of encodedStrings paint has transformed so far. It stops at 20.
    */
   private int introIndex = 0;
   /**
    * Target frame time in milliseconds for the startup loop in run.
    */
   private int frameDelay;
   /**
    * The startup loop ends once elapsedTime reaches this. With 64 ms frames, 2048 takes 32 frames
    * drawn while the canvas is shown.
    */
   private long maxElapsed;
   /**
    * Grows by frameDelay for each shown frame, not by wall-clock time, so after startup it is
    * exactly 2048. The check methods subtract it from their hashes.
    */
   private static long elapsedTime;
   private static MIDlet midlet;
   private Image splashImage;
   /**
    * decrypt rejects any container whose first byte differs from this value.
    */
   private byte hashSeed = 2;
   /**
    * RC4 permutation together with its two stream indices. rc4Crypt saves the indices back, so
    * consecutive calls continue one keystream.
    */
   private final byte[] rc4State = new byte[256];
   private int rc4I;
   private int rc4J;
   /**
    * SHA-1 state: five chaining words, the number of bits already compressed, the bytes waiting in
    * the 64-byte buffer and the 80-word message schedule.
    */
   private int hashH0;
   private int hashH1;
   private int hashH2;
   private int hashH3;
   private int hashH4;
   private long hashLength;
   private int hashPending;
   private byte[] hashBuffer;
   private int[] hashWords;
   /**
    * 0 during startup and raised to 1 at the end of run. openResource, now and
    * getCurrentDisplayable return null or 0 while it is 0, and paint draws the splash only then.
    */
   private static int debugLevel;
   /**
    * Stored values compared by the check methods, after subtracting elapsedTime, against hashes of
    * entries of encodedStrings.
    */
   private static int checkValue0 = -1706100793;
   private static long checkValue1 = -121528928;
   private static int checkValue2 = -1913118303;
   private static long checkValue3 = -1484669029;
   private static int checkValue4 = -1429289997;
   private static long checkValue5 = 19526;
   private static int checkValue6 = 466668252;
   private static long checkValue7 = -72193853;
   private static int checkValue8 = -1634563036;
   private static long checkValue9 = -1442776259;
   private static int checkValue10 = 19546;
   private static long checkValue11 = 769581589;
   private static int checkValue12 = -1706100793;
   private static long checkValue13 = 1333439271;
   private static int checkValue14 = -1484669029;
   private static long checkValue15 = -570314128;
   private static int checkValue16 = -72193853;
   private static long checkValue17 = 19526;
   private static int checkValue18 = 408513641;
   private static long checkValue19 = 826587564;

   /**
    * Leaves every instance field at its default and neither loads the splash nor sets the display.
    * The MIDlet constructor below does the startup work.
    */
   public GameCanvas() {
   }

   public static void reset() {
   }

   /**
    * Linear search of the roster by id. It returns null when the roster is not loaded or no hero
    * matches, and every element must be non-null.
    */
   public static Hero findHero(short id) {
      if (allHeroes == null) {
         return null;
      } else {
         for(int i = 0; i < allHeroes.length; ++i) {
            if (allHeroes[i].id == id) {
               return allHeroes[i];
            }
         }

         return null;
      }
   }

   /**
    * Same search as findHero, but only over the heroes currently in the party.
    */
   public static Hero findPartyMember(short id) {
      if (party == null) {
         return null;
      } else {
         for(int i = 0; i < party.length; ++i) {
            if (party[i].id == id) {
               return party[i];
            }
         }

         return null;
      }
   }

   /**
    * Rebuilding party from allHeroes keeps members in roster order whatever order they join in.
    * The entry is attached only when the hero has none yet, so an entry set earlier is kept.
    */
   public static void joinParty(Hero hero) {
      if (hero != null) {
         hero.setInParty(true);
         hero.active = true;
         party = filterActive(allHeroes);
         if (hero.npc == null) {
            hero.npc = entries[hero.id];
         }

      }
   }

   public static void leaveParty(Hero hero) {
      if (hero != null) {
         hero.setInParty(false);
         // The entry is dropped here so a later joinParty takes a fresh one from entries.
         hero.npc = null;
         party = filterActive(allHeroes);
      }
   }

   /**
    * Layout: a signed byte count (so counts above 127 fail), count rows of 11 shorts, then each
    * hero's basics. entries must be loaded first because each hero takes entries[id]. If the
    * resource is missing, allHeroes keeps its old value.
    */
   public static void loadHeroes() {
      // A new game starts on map index 0 with no scene pending.
      mapIndex = 0;
      nextScene = null;
      // The party of a game left for the title must not count as fighting while the new one joins.
      party = null;

      InputStream is = null;
      DataInputStream dis = null;

      try {
         is = openResource(GameCanvas.class, "/c.dat");
         if (is != null) {
            dis = new DataInputStream(is);
            int heroCount = dis.readByte();
            heroGear = new int[heroCount][11];

            int i;
            int j;
            for(i = 0; i < heroCount; ++i) {
               for(j = 0; j < heroGear[i].length; ++j) {
                  heroGear[i][j] = dis.readShort();
               }
            }
            allHeroes = new Hero[heroCount];
            for(i = 0; i < heroCount; ++i) {
               allHeroes[i] = new Hero();
               allHeroes[i].loadBasics(dis);
               // A new hero starts with attribute 2 at max HP, attribute 4 at max MP and attribute
               // 6 at 100.
               allHeroes[i].attributes[2] = allHeroes[i].getMaxHp();
               allHeroes[i].attributes[4] = allHeroes[i].getMaxMp();
               allHeroes[i].attributes[6] = 100;
               // entries is indexed by hero id, so every id read from the file must be a valid
               // index into entries.
               allHeroes[i].npc = entries[allHeroes[i].id];
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         // A read failure leaves allHeroes and party null. The grid values below are still
         // applied.
         allHeroes = null;
      } finally {
         Util.close(dis);
         Util.close(is);
      }

      // When the read fails or the resource is missing, allHeroes is null or unchanged, and party
      // becomes null or the old roster's members.
      party = filterActive(allHeroes);
      // These overwrite the field defaults of 1, 20 and 20.
      mapId = 33;
      startTileX = 5;
      startTileY = 6;
   }

   /**
    * The key goes through Util.toUnsigned, and only indices 0 to 255 are read. Any other index
    * reads as 0 instead of throwing.
    */
   public static byte getVariable(byte key) {
      int index = Util.toUnsigned(key);
      return index >= 0 && index <= 255 ? variables[index] : 0;
   }

   /**
    * Same indexing as getVariable, and an index outside 0 to 255 is ignored without error.
    */
   public static void setVariable(byte key, byte value) {
      int index = Util.toUnsigned(key);
      if (index >= 0 && index <= 255) {
         variables[index] = value;
      }

   }

   /**
    * Layout of lmagic.dat: a signed byte count of rows, then for each row an unsigned byte size
    * followed by that many shorts. The rows go into Hero.levelSkills in file order. A missing
    * resource keeps the old table, and a read error can leave a partly filled one.
    */
   public static void loadMagicSpells() {
      InputStream is = null;
      DataInputStream dis = null;

      try {
         is = openResource(GameCanvas.class, "/lmagic.dat");
         if (is != null) {
            dis = new DataInputStream(is);
            int count = dis.readByte();
            Hero.levelSkills = new short[count][];

            for(int i = 0; i < count; ++i) {
               int size = Util.toUnsigned(dis.readByte());
               Hero.levelSkills[i] = new short[size];

               for(int j = 0; j < size; ++j) {
                  Hero.levelSkills[i][j] = dis.readShort();
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         Util.close(dis);
         Util.close(is);
      }

   }

   /**
    * Layout of i.dat: an int count, count pairs of a short id and an int offset, an int length,
    * then that many data bytes. A count of zero or less returns early and skips the sort, keeping
    * the arrays from the last successful load.
    */
   public static void loadItemIndex() {
      InputStream is = openResource(GameCanvas.class, "/i.dat");
      if (is != null) {
         DataInputStream dis = new DataInputStream(is);

         try {
            int count = dis.readInt();
            if (count <= 0) {
               return;
            }

            itemIds = new short[count];
            itemOffsets = new int[count];

            for(int i = 0; i < count; ++i) {
               itemIds[i] = dis.readShort();
               itemOffsets[i] = dis.readInt();
            }

            int length = dis.readInt();
            itemData = new byte[length];
            dis.readFully(itemData);
         } catch (IOException e) {
            e.printStackTrace();
            return;
         } finally {
            Util.close(is);
            Util.close(dis);
         }

         // The sort runs only after a complete read, because getItemById binary searches itemIds.
         sortByKey(itemIds, itemOffsets);
      }

   }

   /**
    * Bubble sort that moves the smallest remaining key to the front on each pass and swaps each
    * value with its key. Example: keys {5, 2, 9} with offsets {a, b, c}. On pass i = 1, j = 2
    * keeps 9, and j = 1 swaps to keys {2, 5, 9} and offsets {b, a, c}. It does nothing unless both
    * arrays exist with equal length above 1.
    */
   private static void sortByKey(short[] keys, int[] values) {
      if (keys != null && keys.length > 1 && values != null && values.length == keys.length) {

         for(int i = 1; i < keys.length; ++i) {
            for(int j = keys.length - 1; j >= i; --j) {
               if (keys[j] < keys[j - 1]) {
                   short tempKey = keys[j - 1];
                  keys[j - 1] = keys[j];
                  keys[j] = tempKey;
                   int tempVal = values[j - 1];
                  values[j - 1] = values[j];
                  values[j] = tempVal;
               }
            }
         }

      }
   }

   /**
    * The type byte selects the subclass, and the item then reads the rest of its record. Any other
    * type gives null.
    */
   private static Item readItem(DataInputStream dis) {
      Item item = null;
      byte type = 0;
      try {
         type = dis.readByte();
         switch (type) {
            // Consumable codes are 1, 5, 12, 14 and 15. The code is passed to the constructor, so
            // the item keeps its exact type and getConsumable can pick out code 12.
            case 1:
            case 5:
            case 12:
            case 14:
            case 15:
               item = new Consumable(type);
               break;
            // Equipment codes are 4, 6, 7, 9, 10 and 18.
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 18:
               item = new Equipment(type);
               break;
            case 2:
            case 3:
            case 8:
            case 11:
            default:
               new StringBuffer().append("未知物品类型:").append(type).toString();
               return null;
         }

         item.load(dis);
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }

      return item;
   }

   /**
    * Scans the ids in file order because monster ids are not sorted. Each call parses a new Card
    * from the record's offset to the end of monsterData, and Card.load reads only what it needs.
    * loadMonsterIndex must have run first, since monsterIds is dereferenced directly, and an
    * unknown id gives null.
    */
   public static Card loadMonster(short id) {
      for(int i = 0; i < monsterIds.length; ++i) {
         if (monsterIds[i] == id) {
            ByteArrayInputStream bais = new ByteArrayInputStream(monsterData, monsterOffsets[i], monsterData.length - monsterOffsets[i]);
            DataInputStream dis = new DataInputStream(bais);
            Card card = new Card();
            card.load(dis);
            Util.close(bais);
            Util.close(dis);
            return card;
         }
      }

      return null;
   }

   /**
    * Layout of monster.dat: a short count, count pairs of a short id and an int offset, an int
    * length, then the data bytes. Unlike the item index, nothing here is sorted.
    */
   public static void loadMonsterIndex() {
      InputStream is = null;
      DataInputStream dis = null;

      try {
         is = openResource(GameCanvas.class, "/monster.dat");
         if (is != null) {
            dis = new DataInputStream(is);
            short count = dis.readShort();
            monsterIds = new short[count];
            monsterOffsets = new int[count];

            for(int i = 0; i < count; ++i) {
               monsterIds[i] = dis.readShort();
               monsterOffsets[i] = dis.readInt();
            }

            int length = dis.readInt();
            monsterData = new byte[length];
            dis.readFully(monsterData);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         Util.close(is);
         Util.close(dis);
      }

   }

   /**
    * Save slots live in the record named new_rpg. With no record the caller gets one empty slot,
    * so slot 0 always exists.
    */
   public static GameState[] loadSaveData() {
      byte[] data = Util.readRecord("new_rpg");
      if (data == null) {
         return new GameState[1];
      } else {
         ByteArrayInputStream bais = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bais);
         GameState[] states = readSaveSlots(dis);
         Util.close(bais);
         Util.close(dis);
         return states;
      }
   }

   /**
    * Layout: a short slot count, then for each slot a boolean that is true for an empty slot,
    * followed by the GameState record when it is false. A count of zero or less, or any read
    * error, gives a single empty slot, and slots read before an error are dropped.
    */
   private static GameState[] readSaveSlots(DataInputStream dis) {
      try {
         short slotCount = dis.readShort();
         if (slotCount <= 0) {
            return new GameState[1];
         } else {
            GameState[] slots = new GameState[slotCount];

            for (int i = 0; i < slots.length; ++i) {
               if (!dis.readBoolean()) {
                  slots[i] = new GameState();
                  slots[i].read(dis);
               }
            }

            return slots;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return new GameState[1];
      }
   }

   // Always writes the current game into the first slot.
   public static boolean saveGame(GameState[] saves, int index) {
      if (saves == null) {
         saves = new GameState[1];
      }

      if (0 >= saves.length) {
         return false;
      } else {
         // Slot 0 always gets a new GameState, so an earlier save there is replaced whatever index
         // is passed.
         saves[0] = new GameState();
         GameState slot = saves[0];
         if (slot != null) {
            // The current map's snapshot is put into saveCache before the slot captures the game.
            storeCurrentState();
            slot.loadFromGame();
         }

         // Every slot is written back, so slots other than 0 keep what loadSaveData read.
         byte[] bytes = serializeSaves(saves);
         return Util.writeRecord("new_rpg", bytes);
      }
   }

   /**
    * Snapshots are keyed by mapScreen.id, so saving twice on the same map replaces the earlier one.
    */
   public static void storeCurrentState() {
      if (mapScreen != null) {
         byte[] snapshot = mapScreen.saveState();
         saveCache.put(new Integer(mapScreen.id), snapshot);
      }
   }

   /**
    * Writes the same layout that readSaveSlots reads. A null array writes a count of 0, which
    * readSaveSlots turns into one empty slot. An IOException returns null.
    */
   private static byte[] serializeSaves(GameState[] saves) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      try {
         if (saves == null) {
            dos.writeShort(0);
         } else {
            dos.writeShort(saves.length);

            for(int i = 0; i < saves.length; ++i) {
               if (saves[i] == null) {
                  dos.writeBoolean(true);
               } else {
                  dos.writeBoolean(false);
                  dos.write(saves[i].toBytes());
               }
            }
         }

         return baos.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      } finally {
         Util.close(baos);
         Util.close(dos);
      }
   }

   /**
    * Makes two passes: the first counts heroes with isInParty set and the second copies them in
    * roster order. Example: a roster of four where heroes 0 and 2 are in the party gives {hero0,
    * hero2}. The break ends the copy after the last member. Every element must be non-null.
    */
   public static Hero[] filterActive(Hero[] heroes) {
      if (heroes == null) {
         return null;
      } else {
         int count = 0;

         int i;
         for(i = 0; i < heroes.length; ++i) {
            if (heroes[i].isInParty()) {
               ++count;
            }
         }

         Hero[] members = new Hero[count];
         i = 0;

         for(int j = 0; j < heroes.length; ++j) {
            if (heroes[j].isInParty()) {
               members[i] = heroes[j];
               ++i;
               if (i >= count) {
                  break;
               }
            }
         }

         return members;
      }
   }

   /**
    * Returns an empty array when nothing qualifies, and null only when party is null.
    */
   public static Hero[] getFightingMembers() {
      if (party == null) {
         return null;
      } else {
         Vector inCombat = new Vector();

         for(int i = 0; i < party.length; ++i) {
            Hero hero = party[i];
            // A member must be marked fighting and still be in the party. The second test matters
            // when party was built before a hero left.
            if (hero.fighting && hero.isInParty()) {
               inCombat.addElement(hero);
            }
         }

         Hero[] result = new Hero[inCombat.size()];

         for(int i = 0; i < result.length; ++i) {
            result[i] = (Hero)inCombat.elementAt(i);
         }

         return result;
      }
   }

   /**
    * Looks first in itemCache, then binary searches itemIds for the record's offset, parses it and
    * inserts the result into the cache. Later calls return the same object, which findItemSlot and
    * countItem depend on because they compare by reference. An unknown id returns null and caches
    * nothing.
    */
   public static Item getItemById(int id) {
      Item item = null;
      if (itemCache != null) {
         int low = 0;
         int high = itemCache.length - 1;

         int mid = 0;
         while(low <= high) {
            // Example: cache ids {3, 7, 12} and id 12. mid = 1 finds 7 < 12, so low = 2, and then
            // mid = 2 matches.
            mid = (low + high) / 2;
            if (itemCache[mid].id == id) {
               item = itemCache[mid];
               break;
            }

            if (itemCache[mid].id < id) {
               low = mid + 1;
            } else {
               high = mid - 1;
            }
         }
      }

      if (item == null) {
         int index = Util.binarySearch(itemIds, id);
         if (index < 0) {
            item = null;
         } else {
            int offset = itemOffsets[index];
            // The stream runs from the record's start to the end of the blob, and readItem
            // consumes only one record.
            ByteArrayInputStream bais = new ByteArrayInputStream(itemData, offset, itemData.length - offset);
            DataInputStream dis = new DataInputStream(bais);
            item = readItem(dis);
            Util.close(bais);
            Util.close(dis);
            // When readItem returns null, insertItemSorted hands back the cache unchanged.
            itemCache = insertItemSorted(itemCache, item);
         }
      }

      return item;
   }

   /**
    * Returns a new array one longer than the input. Items with a smaller id are copied first, the
    * new item goes before the first item whose id is equal or greater, and the rest shift up by
    * one. Example: ids {2, 5, 9} with 6 inserted copies 2 and 5, stops at j = 2, places 6 there,
    * then moves 9 to index 3. A null item returns the input array itself.
    */
   private static Item[] insertItemSorted(Item[] items, Item item) {
      if (item == null) {
         return items;
      } else {
         Item[] result;
         int j;
         if (items == null) {
            result = new Item[1];
            result[0] = item;
         } else {
            result = new Item[items.length + 1];

            for(j = 0; j < items.length; ++j) {
               if (items[j].id >= item.id) {
                  break;
               }

               result[j] = items[j];
            }

            result[j] = item;

            for(j = j + 1; j < result.length; ++j) {
               result[j] = items[j - 1];
            }
         }

         return result;
      }
   }

   /**
    * Only the cache shrinks. Bag slots that hold the item keep their object.
    */
   public static void removeItemById(short id) {
      if (itemCache != null) {
         for(int i = 0; i < itemCache.length; ++i) {
            if (id == itemCache[i].id) {
               if (itemCache.length == 1) {
                  itemCache = null;
                  break;
               }

               // Copies the elements before and after index i into an array one shorter, which
               // keeps the id order.
               Item[] itemsNew = new Item[itemCache.length - 1];
               System.arraycopy(itemCache, 0, itemsNew, 0, i);
               System.arraycopy(itemCache, i + 1, itemsNew, i, itemCache.length - i - 1);
               itemCache = itemsNew;
               break;
            }
         }

      }
   }

   /**
    * Only type code 12 qualifies, so the other consumable codes read by readItem give null here.
    */
   public static Consumable getConsumable(int id) {
      Item item = getItemById(id);
      return item != null && item.type == 12 ? (Consumable)item : null;
   }

   /**
    * Returns addItem's result: the slot used, or -1 or -2 on failure.
    */
   public static int addItemById(int id, int count) {
      Item item = getItemById(id);
      return addItem(item, count);
   }

   /**
    * Item id -1 stands for gold and only checks that gold + qty stays non-negative. For items qty
    * above 255 is refused, and zero always passes. A consumable already held passes only if its
    * stack stays at or below 255, so 250 held plus 10 fails. A consumable not yet held passes
    * without counting free slots. Other items need one empty slot per copy. A negative qty passes
    * when the held amount covers it: 3 held and qty -4 fails.
    */
   public static boolean canAddItems(int itemId, int qty) {
      if (itemId == -1) {
         return gold + qty >= 0;
      } else {
         Item item = getItemById(itemId);
         if (item != null && qty <= 255) {
            int held = 0;
            if (qty == 0) {
               return true;
            } else {
               int count;
               if (qty > 0) {
                  if (item.isConsumable()) {
                     count = findItemSlot(item);
                     if (count < 0) {
                        return true;
                     } else {
                        held = bagCounts[count];
                        return held + qty <= 255;
                     }
                  } else {
                     count = countEmptySlots();
                     return qty <= count;
                  }
               } else {
                  count = countItem(getItemById(itemId));
                  return count + qty >= 0;
               }
            }
         } else {
            return false;
         }
      }
   }

   public static int countEmptySlots() {
      int count = 0;

      for(int i = 0; i < bag.length; ++i) {
         if (bag[i] == null) {
            ++count;
         }
      }

      return count;
   }

   /**
    * A slot counts as used when any party member equips or holds it. party must be non-null.
    */
   private static boolean isItemUsed(int slot) {
      if (slot >= 0 && slot < bag.length) {
         for(int i = 0; i < party.length; ++i) {
            if (party[i].indexOfEquipped(slot) >= 0) {
               return true;
            }

            if (party[i].indexOfItem(slot) >= 0) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Type 5 matches every category. The result lists bag slots in ascending order that are not
    * equipped or held by a party member, or null when none match.
    */
   public static int[] findItemsInCategory(byte type, boolean stopAtFirst) {
      Vector slots = new Vector();

      for(int i = 0; i < bag.length; ++i) {
         if (bag[i] != null && (type == 5 || bag[i].getCategory() == type) && !isItemUsed(i)) {
            slots.addElement(new Integer(i));
         }
      }

      if (slots.isEmpty()) {
         return null;
      } else {
         int[] result = new int[slots.size()];

         for(int i = 0; i < result.length; ++i) {
            result[i] = (Integer)slots.elementAt(i);
         }

         return result;
      }
   }

   /**
    * Same scan as findItemsInCategory, but it compares the exact type code rather than
    * getCategory, and no code matches everything.
    */
   public static int[] findItemsOfType(byte category, boolean stopAtFirst) {
      Vector slots = new Vector();

      for(int i = 0; i < bag.length; ++i) {
         if (bag[i] != null && bag[i].type == category && !isItemUsed(i)) {
            slots.addElement(new Integer(i));
         }
      }

      if (slots.isEmpty()) {
         return null;
      } else {
         int[] result = new int[slots.size()];

         for(int i = 0; i < result.length; ++i) {
            result[i] = (Integer)slots.elementAt(i);
         }

         return result;
      }
   }

   /**
    * A consumable loses quantity from its single stack. For other items each iteration clears the
    * first slot holding the object and unequips that slot from any party member who wears it. The
    * result reflects only the last removal, and a missing item makes removeItems return false
    * because findItemSlot gives -1. party must be non-null on the equipment path.
    */
   public static boolean useItem(int itemId, int quantity) {
      int slot = 0;
      Item item = getItemById(itemId);
      if (item != null && quantity > 0) {
         boolean success = false;
         if (item.isConsumable()) {
            slot = findItemSlot(item);
            success = removeItems(slot, quantity);
         } else {
            int equippedSlot = 0;

            for(int i = 0; i < quantity; ++i) {
               slot = findItemSlot(item);
               success = removeItems(slot, 1);

               for(int j = 0; j < party.length; ++j) {
                  equippedSlot = party[j].indexOfEquipped(slot);
                  if (equippedSlot >= 0) {
                     party[j].unequipSlot(equippedSlot);
                  }
               }
            }
         }

         return success;
      } else {
         return false;
      }
   }

   /**
    * Returns the slot last filled. It returns -2 when a new consumable has no free slot, and -1
    * for a null item, a quantity of zero or less, or a full bag met partway through copies. Copies
    * placed before the bag filled stay there. Stacks stop at 255: 250 held plus 10 gives 255, and
    * a new stack of 300 gives 255. The surplus is dropped without a report.
    */
   public static int addItem(Item item, int quantity) {
      if (item != null && quantity > 0) {
         int index = -1;
         if (item.isConsumable()) {
            index = findItemSlot(item);
            if (index < 0) {
               index = findEmptySlot();
               if (index < 0) {
                  return -2;
               }

               int total = quantity > 255 ? 255 : quantity;
               bag[index] = item;
               bagCounts[index] = total;
            } else {
               bagCounts[index] += quantity;
               if (bagCounts[index] > 255) {
                  bagCounts[index] = 255;
               }
            }
         } else {
            for(int copy = 0; copy < quantity; ++copy) {
               index = findEmptySlot();
               if (index < 0) {
                  return -1;
               }

               // Every copy shares the same Item object, so findItemSlot and countItem can see all
               // of them.
               bag[index] = item;
               bagCounts[index] = 1;
            }
         }

         return index;
      } else {
         return -1;
      }
   }

   /**
    * Returns the lowest free slot, or -1 when all 255 slots are taken.
    */
   private static int findEmptySlot() {
      for(int i = 0; i < bag.length; ++i) {
         if (bag[i] == null) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Indices outside the bag give null or 0 instead of throwing.
    */
   public static Item getItemAt(int slot) {
      return slot >= 0 && slot < bag.length ? bag[slot] : null;
   }

   public static Equipment getEquipmentAt(int slot) {
      Item item = getItemAt(slot);
      return item != null && item.isEquipment() ? (Equipment)item : null;
   }

   public static int getItemCountAt(int slot) {
      return slot >= 0 && slot < bag.length ? bagCounts[slot] : 0;
   }

   /**
    * Compares by reference, not by id, and returns the first slot in bag order. An equal item
    * parsed separately is not found.
    */
   private static int findItemSlot(Item item) {
      if (item != null && bag != null) {
         for(int i = 0; i < bag.length; ++i) {
            if (bag[i] != null && bag[i] == item) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * For a consumable this is the count in its one stack. For other items it is the number of
    * slots holding this exact object, one per copy.
    */
   public static int countItem(Item item) {
      if (item == null) {
         return 0;
      } else {
         int count = 0;
         if (item.isConsumable()) {
            int index = findItemSlot(item);
            if (index < 0 || index >= bagCounts.length) {
               return 0;
            }

            count = bagCounts[index];
         } else {
            for(int i = 0; i < bag.length; ++i) {
               if (bag[i] != null && bag[i] == item) {
                  ++count;
               }
            }
         }

         return count;
      }
   }

   /**
    * Restarts a paused player. If that fails the player is released entirely, so the next playMidi
    * has to build a new one.
    */
   public static void resumeMusic() {
      if (midiPlayer != null) {
         try {
            midiPlayer.start();
         } catch (Exception e) {
            e.printStackTrace();
            stopMusic();
         }
      }
   }

   /**
    * Stops, deallocates and closes the player in that order, then drops it. If any step throws,
    * the field keeps the old player.
    */
   public static void stopMusic() {
      if (midiPlayer != null) {
         try {
            midiPlayer.stop();
            midiPlayer.deallocate();
            midiPlayer.close();
            midiPlayer = null;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Unlike stopMusic, this keeps the player allocated so resumeMusic can continue it.
    */
   public static void pauseMusic() {
      if (midiPlayer != null) {
         try {
            midiPlayer.stop();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * A negative id stops the music and clears currentMidi. A new player is built only when
    * flags[0] is set and either the id differs from currentMidi or no player exists. Asking again
    * for the playing track leaves it alone. The stream comes from /midi/<id>.mid. A missing
    * resource returns before id and loops are recorded, and openResource gives null until startup
    * ends.
    */
   public static void playMidi(int id, int loops) {
      InputStream is = null;

      try {
         if (id < 0) {
            stopMusic();
            currentMidi = -1;
            return;
         }

         if (flags[0] && (id != currentMidi || midiPlayer == null)) {
            if (midiPlayer != null) {
               stopMusic();
            }

            is = openResource(main.GameCanvas.instance.getClass(), new StringBuffer().append("/midi/").append(id).append(".mid").toString());
            if (is == null) {
               return;
            }

            midiPlayer = Manager.createPlayer(is, "audio/midi");
            midiPlayer.prefetch();
            // MMAPI treats a loop count of -1 as looping without end.
            midiPlayer.setLoopCount(loops);
            midiPlayer.start();
         }

         // The id is recorded even when flags[0] blocked playback. A later call with flags[0] set
         // still builds a player, because midiPlayer is then null.
         currentMidi = id;
         midiLoops = loops;
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         Util.close(is);
      }

   }

   /**
    * Clamps after adding: 65000 plus 1000 gives 65534, and 10 minus 50 gives 0.
    */
   public static void addGold(int amount) {
      gold += amount;
      if (gold > 65534) {
         gold = 65534;
      } else if (gold < 0) {
         gold = 0;
      }

   }

   /**
    * Type 0 changes an amount by qty and type 1 sets it to qty. Item id -1 means gold in both. For
    * items, type 0 adds positive quantities with addItem and removes negative ones with useItem.
    * Other types do nothing.
    */
   public static void applyItemEffect(int id, byte type, int qty) {
      switch(type) {
      case 0:
         if (id == -1) {
            gold = Util.clamp(gold, qty, 65534, 0);
         } else if (qty > 0) {
            addItem(getItemById(id), qty);
         } else if (qty < 0) {
            useItem(id, -qty);
         }
         break;
      case 1:
         Item item;
         if (id == -1) {
            // Passing 0 where type 0 passes the current gold makes the result depend on qty alone.
            gold = Util.clamp(0, qty, 65534, 0);
         } else {
            item = getItemById(id);
            int slot = findItemSlot(item);
            if (slot >= 0) {
               // Overwrites the stack count with the clamped value. A result of zero or less then
               // clears the slot, because removing 999 drives the count to zero.
               bagCounts[slot] = Util.clamp(0, qty, 255, 0);
               if (bagCounts[slot] <= 0) {
                  removeItems(slot, 999);
               }
            } else if (qty > 0) {
               // An item not yet in the bag is added only for a positive quantity.
               addItem(item, qty);
            }

            return;
         }
      case 2:
      default:
         break;
      }

   }

   /**
    * The count may go below zero before it is clamped. Removing 5 from 3 clears the slot. It
    * returns true for any slot in range with a positive quantity, even one that was empty.
    */
   public static boolean removeItems(int slot, int quantity) {
      if (slot >= 0 && slot < bag.length && quantity > 0) {
         bagCounts[slot] -= quantity;
         if (bagCounts[slot] <= 0) {
            bagCounts[slot] = 0;
            bag[slot] = null;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Search order: the current map screen, then the global entries, then the running scene's
    * overlay actors from last to first, then in a scene of type 4 the battle's monsters. The first
    * match wins, and null or no match gives null.
    */
   public static NpcEntry findNpcByName(String name) {
      if (name == null) {
         return null;
      } else {
         NpcEntry result = null;
         if (mapScreen != null) {
            result = mapScreen.findNpc(name);
         }

         if (result != null) {
            return result;
         } else {
            if (entries != null) {
               for(int j = 0; j < entries.length; ++j) {
                  if (entries[j] != null && entries[j].name.equals(name)) {
                     result = entries[j];
                     break;
                  }
               }
            }

            if (result != null) {
               return result;
            } else {
               Vector overlays;
               int i;
               if (main.GameCanvas.instance.scene != null) {
                  overlays = main.GameCanvas.instance.scene.getOverlays();

                  // Walking backwards gives precedence to the actor added last.
                  for(i = overlays.size() - 1; i >= 0; --i) {
                     Actor actor = (Actor)overlays.elementAt(i);
                     if (actor.name != null && actor.name.equals(name) && actor.npc != null) {
                        return actor.npc;
                     }
                  }
               }

               if (main.GameCanvas.instance.scene != null && main.GameCanvas.instance.scene.type == 4) {
                  BattleScreen battle = (BattleScreen)main.GameCanvas.instance.scene;
                  Card[] enemies = battle.getMonsters();
                  if (enemies != null) {
                     for(i = 0; i < enemies.length; ++i) {
                        Card card;
                        if ((card = enemies[i]) != null && card.name != null && card.name.equals(name) && card.npc != null) {
                           return card.npc;
                        }
                     }
                  }
               }

               return null;
            }
         }
      }
   }

   /**
    * Null or blank names give null. Search order: global entries, then the npcInfo of the map's
    * entries, then overlay actors from first to last, and in a scene of type 4 the party members'
    * entries and then the monsters. The first dialogue found wins. The battle branch requires
    * party to be non-null.
    */
   public static Dialogue findDialogueByName(String name) {
      if (name != null && name.trim().length() != 0) {
         Dialogue msg = null;
         if (entries != null) {
            for(int i = 0; i < entries.length; ++i) {
               if (entries[i] != null && (msg = entries[i].findDialogue(name)) != null) {
                  return msg;
               }
            }
         }

         if (mapScreen != null) {
            MapEntry[] mapEntries = mapScreen.getEntries();
            if (mapEntries != null) {
               for(int j = 0; j < mapEntries.length; ++j) {
                  MapEntry mapInstance = mapEntries[j];
                  if (mapInstance != null && mapInstance.npcInfo != null && (msg = mapInstance.npcInfo.findDialogue(name)) != null) {
                     return msg;
                  }
               }
            }
         }

         if (main.GameCanvas.instance.scene != null) {
            Vector overlays = main.GameCanvas.instance.scene.getOverlays();

            for(int k = 0; k < overlays.size(); ++k) {
               Actor actor = (Actor)overlays.elementAt(k);
               if (actor.npc != null && (msg = actor.npc.findDialogue(name)) != null) {
                  return msg;
               }
            }
         }

         if (main.GameCanvas.instance.scene != null && main.GameCanvas.instance.scene.type == 4) {
            BattleScreen battle = (BattleScreen)main.GameCanvas.instance.scene;

            int i;
            for(i = 0; i < party.length; ++i) {
               if (party[i] != null && party[i].npc != null && (msg = party[i].npc.findDialogue(name)) != null) {
                  return msg;
               }
            }

            Card[] enemies = battle.getMonsters();
            if (enemies != null) {
               for(i = 0; i < enemies.length; ++i) {
                  Card card;
                  if ((card = enemies[i]) != null && card.npc != null && (msg = card.npc.findDialogue(name)) != null) {
                     return msg;
                  }
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public static void clearEffects() {
      effectQueue.removeAllElements();
   }

   public static boolean isAudioEnabled() {
      return bgmEnabled || fxEnabled;
   }

   /**
    * Integer mean over the non-null heroes, never below 1. Levels 3, 4 and 4 give 11 / 3 = 3. A
    * null or empty array, or one with only null elements, gives 1.
    */
   public static int averageLevel(Hero[] heroes) {
      if (heroes != null && heroes.length != 0) {
         int count = 0;
         int total = 0;

         for(int i = 0; i < heroes.length; ++i) {
            if (heroes[i] != null) {
               ++count;
               total += heroes[i].level;
            }
         }

         if (count == 0) {
            return 1;
         } else {
            count = total / count;
            return count <= 0 ? 1 : count;
         }
      } else {
         return 1;
      }
   }

   /**
    * Exact, case-sensitive match on name, and every party element must be non-null.
    */
   public static Hero findPartyMemberByName(String name) {
      if (name != null && party != null) {
         for(int i = 0; i < party.length; ++i) {
            if (name.equals(party[i].name)) {
               return party[i];
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * RC4 key scheduling: starts from the identity permutation and makes 256 swaps driven by the
    * key bytes, which repeat when the key is shorter than 256. It then resets both stream indices
    * so encryption starts at the beginning of the keystream.
    */
   private void rc4Init(byte[] key) {
      int i;
      for(i = 0; i < 256; ++i) {
         this.rc4State[i] = (byte)i;
      }

      int j = 0;

      for(i = 0; i < 256; ++i) {
         // Addition binds tighter than &, so the sum of signed bytes is masked as a whole and j
         // stays in 0 to 255.
         j = j + this.rc4State[i] + key[i % key.length] & 255;
         byte temp = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = temp;
      }

      this.rc4I = 0;
      this.rc4J = 0;
   }

   /**
    * Folds the string's default-encoding bytes from last to first, starting at 147, with i = i *
    * 147 XOR byte and wrapping int overflow. Example: "A" (65) gives 147 * 147 = 21609, and 21609
    * XOR 65 = 21544.
    */
   private static final int hashString(String s) {
      byte[] bytes = s.getBytes();
      int i = 147;

      try {
         int index = bytes.length;

         while(index > 0) {
            i = i * 147 ^ bytes[--index];
         }
      } catch (Exception e) {
      }

      return i;
   }

   /**
    * Returns 0 until startup raises debugLevel, and wall-clock milliseconds after that.
    */
   public static long now() {
      return debugLevel >= 1 ? System.currentTimeMillis() : 0L;
   }

   /**
    * Returns null until startup raises debugLevel, so every loader finds no resource before then.
    * Without a class the path is made absolute with a leading slash and resolved through String's
    * class.
    */
   public static InputStream openResource(Class cls, String path) {
      if (debugLevel >= 1) {
         return cls != null ? cls.getResourceAsStream(path) : ("".getClass().getResourceAsStream(path.startsWith("/") ? path : new StringBuffer().append("/").append(path).toString()));
      } else {
         return null;
      }
   }

   /**
    * Character n becomes (c - 1) XOR n, because subtraction binds tighter than XOR. Example: "bb"
    * gives 97 XOR 0 = 'a' and then 97 XOR 1 = '`'.
    */
   private String decodeString(String text) {
      char[] chars = new char[text.length()];
      text.getChars(0, text.length(), chars, 0);
      int key = 0;

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] - 1 ^ key++);
      }

      return new String(chars);
   }

   /**
    * RC4 keystream generation: each output byte is the input byte XORed with a permutation byte
    * picked by the two indices. The same call both encrypts and decrypts. Input and output may be
    * different arrays at their own offsets.
    */
   private void rc4Crypt(byte[] buf, int bufOffset, byte[] outBuf, int outOffset, int length) {
      int i = this.rc4I;
      int j = this.rc4J;

      for(int n = 0; n < length; ++n) {
         i = i + 1 & 255;
         j = j + this.rc4State[i] & 255;
         byte temp = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = temp;
         int k = this.rc4State[i] + this.rc4State[j] & 255;
         outBuf[outOffset + n] = (byte)(buf[bufOffset + n] ^ this.rc4State[k]);
      }

      this.rc4I = i;
      this.rc4J = j;
   }

   /**
    * Loads the five SHA-1 starting words and clears the counters. It allocates a new buffer and
    * schedule because sha1Finish releases them, so it must run before each new digest.
    */
   private final void sha1Reset() {
      this.hashH0 = 1732584193;
      this.hashH1 = -271733879;
      this.hashH2 = -1732584194;
      this.hashH3 = 271733878;
      this.hashH4 = 0;
      this.hashLength = 0L;
      this.hashPending = 0;
      this.hashH4 = -1009589776;
      this.hashBuffer = new byte[64];
      this.hashWords = new int[80];
   }

   /**
    * Writes i big-endian, most significant byte first, into four bytes starting at offset.
    */
   private static void writeInt(byte[] buf, int offset, int i) {
      buf[offset] = (byte)(i >>> 24);
      buf[offset + 1] = (byte)(i >>> 16);
      buf[offset + 2] = (byte)(i >>> 8);
      buf[offset + 3] = (byte)i;
   }

   /**
    * Compresses one 64-byte block: 16 big-endian words are expanded to 80 with a left rotate by 1,
    * then four stages of 20 rounds use the choose, parity, majority and parity functions with
    * their own constants. The result is added into the chaining words, and hashLength counts the
    * block's 512 bits.
    */
   private void sha1Block(byte[] chunk, int offset) {
      int[] w = this.hashWords;

      int k;
      for(k = 0; k < 16; offset += 4) {
         // The first byte is not masked because shifting it left by 24 pushes all of its
         // sign-extension bits out of the int.
         w[k] = chunk[offset] << 24 | (chunk[offset + 1] & 255) << 16 | (chunk[offset + 2] & 255) << 8 | chunk[offset + 3] & 255;
         ++k;
      }

      for(k = 16; k < 80; ++k) {
         int n = w[k - 3] ^ w[k - 8] ^ w[k - 14] ^ w[k - 16];
         w[k] = n << 1 | n >>> 31;
      }

      int a = this.hashH0;
      int b = this.hashH1;
      int c = this.hashH2;
      int d = this.hashH3;
      int e = this.hashH4;

      for(k = 0; k < 20; ++k) {
         int t = a << 5 | a >>> 27;
         int f = b & c | ~b & d;
         int temp = t + f + e + w[k] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(k = 20; k < 40; ++k) {
         int t = a << 5 | a >>> 27;
         int f = b ^ c ^ d;
         int temp = t + f + e + w[k] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(k = 40; k < 60; ++k) {
         int t = a << 5 | a >>> 27;
         int f = b & c | b & d | c & d;
         int temp = t + f + e + w[k] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(k = 60; k < 80; ++k) {
         int t = a << 5 | a >>> 27;
         int f = b ^ c ^ d;
         int temp = t + f + e + w[k] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      this.hashH0 += a;
      this.hashH1 += b;
      this.hashH2 += c;
      this.hashH3 += d;
      this.hashH4 += e;
      this.hashLength += 512L;
   }

   /**
    * Pads the pending bytes with a 0x80 marker, zeros up to byte 56 and the big-endian 64-bit bit
    * length. Example: 20 pending bytes put the marker at 20 and the length 160 at bytes 56 to 63
    * in one block. With 60 pending, n becomes 61 > 56, so that block is zero-filled and compressed
    * and a second block carries the length. After the first call the buffers are null, and a
    * repeat call only writes the same digest again.
    */
   private final void sha1Finish(byte[] out, int offset) {
      byte[] chunk = this.hashBuffer;
      if (chunk != null) {
         int n = this.hashPending;
         // The bit length is taken before the marker is added, so only message bytes count.
         long bitLength = this.hashLength + (n << 3);
         chunk[n++] = -128;
         if (n > 56) {
            while(n < 64) {
               chunk[n++] = 0;
            }

            this.sha1Block(chunk, 0);
            n = 0;
         }

         while(n < 56) {
            chunk[n++] = 0;
         }

         writeInt(chunk, 56, (int)(bitLength >> 32));
         writeInt(chunk, 60, (int)bitLength);
         this.sha1Block(chunk, 0);
         this.hashBuffer = null;
         this.hashWords = null;
      }

      writeInt(out, offset, this.hashH0);
      writeInt(out, offset + 4, this.hashH1);
      writeInt(out, offset + 8, this.hashH2);
      writeInt(out, offset + 12, this.hashH3);
      writeInt(out, offset + 16, this.hashH4);
   }

   private final byte[] sha1Digest() {
      byte[] result = new byte[20];
      this.sha1Finish(result, 0);
      return result;
   }

   /**
    * When buffered bytes exist and the input can complete the 64-byte block, that block is filled
    * and compressed first. Whole blocks are then hashed straight from src, and the remainder is
    * appended to the buffer. Example: 7 pending and 16 new bytes cannot fill the 57 needed, so
    * pending becomes 23.
    */
   private final void sha1Update(byte[] src, int off, int len) {
      if (this.hashPending > 0) {
         int fill = 64 - this.hashPending;
         if (len >= fill) {
            System.arraycopy(src, off, this.hashBuffer, this.hashPending, fill);
            this.sha1Block(this.hashBuffer, 0);
            this.hashPending = 0;
            off += fill;
            len -= fill;
         }
      }

      while(len >= 64) {
         this.sha1Block(src, off);
         off += 64;
         len -= 64;
      }

      System.arraycopy(src, off, this.hashBuffer, this.hashPending, len);
      this.hashPending += len;
   }

   /**
    * Returns null until startup raises debugLevel, even while a screen is shown.
    */
   public static Displayable getCurrentDisplayable() {
      if (Display.getDisplay(midlet).getCurrent() == null) {
         return null;
      } else {
         return debugLevel < 1 ? null : Display.getDisplay(midlet).getCurrent();
      }
   }

   /**
    * Called once, by run, when the startup loop ends.
    */
   private void raiseDebugLevel() {
      ++debugLevel;
   }

   /**
    * Reads a big-endian int. Every byte is masked, so negative bytes do not spread their sign
    * bits.
    */
   private static int readInt(byte[] buf, int i) {
      return (buf[i] & 255) << 24 | (buf[i + 1] & 255) << 16 | (buf[i + 2] & 255) << 8 | buf[i + 3] & 255;
   }

   // Decrypts the container with an RC4 key derived from a SHA-1 digest and verifies its trailing digest.
   private byte[] decrypt(byte[] key, byte[] container) {
       int containerLength = container.length;
      // Layout: byte 0 must equal hashSeed, and bytes 1 to 7 together with the key give the SHA-1
      // digest used as the RC4 key. The rest is encrypted. Its last 20 bytes must equal the SHA-1
      // of the 8 header bytes plus the decrypted bytes before them. 36 is the minimum size: an
      // 8-byte header, the size and marker ints, and the 20-byte digest.
      if (containerLength >= 36 && container[0] == this.hashSeed) {
         this.sha1Reset();
         this.sha1Update(container, 1, 7);
         this.sha1Update(key, 0, key.length);
          byte[] digest = this.sha1Digest();
         this.rc4Init(digest);
          byte[] decryptedContainer = new byte[containerLength - 8];
         this.rc4Crypt(container, 8, decryptedContainer, 0, containerLength - 8);
         this.sha1Reset();
         this.sha1Update(container, 0, 8);
         this.sha1Update(decryptedContainer, 0, containerLength - 28);
         byte[] messageDigest = this.sha1Digest();

         // Any differing byte throws, so a wrong key or a changed container never returns a
         // payload.
         for(int i = 0; i < 20; ++i) {
            if (messageDigest[i] != decryptedContainer[containerLength - 28 + i]) {
               throw new IllegalArgumentException();
            }
         }

         // The decrypted data starts with the payload size and then a marker that must be -1. The
         // payload is the bytes between the two ints and the trailing digest, and the size must be
         // at least that many bytes or the copy throws.
         int payloadSize = readInt(decryptedContainer, 0);
         int signature = readInt(decryptedContainer, 4);
         byte[] payload = new byte[payloadSize];
         if (signature == -1) {
            System.arraycopy(decryptedContainer, 8, payload, 0, containerLength - 36);
            return payload;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Builds a 16-byte key from two decoded 8-character strings, taking 8 default-encoding bytes
    * from each, and decrypts the embedded container with it. Any failure, including a rejected
    * container, gives null.
    */
   private byte[] loadKey() {
      try {
          byte[] keyBytes = new byte[16];
         byte[] sourceKey = this.decodeString("ef5;3b?c").getBytes();
         System.arraycopy(sourceKey, 0, keyBytes, 0, 8);
         sourceKey = this.decodeString("46;88>56").getBytes();
         System.arraycopy(sourceKey, 0, keyBytes, 8, 8);
          byte[] result = this.decrypt(keyBytes, data);
         return result;
      } catch (Exception e) {
         return null;
      }
   }

   // The first 80 decrypted bytes hold the check values, the rest is the splash image.
   private void loadSplash() {
      try {
         data = this.loadKey();
         int i = 0;

         // Entry n becomes the decimal text of the big-endian int at bytes 4n to 4n + 3, so the 20
         // entries cover bytes 0 to 79.
         for(int j = 0; j < encodedStrings.length; ++j) {
            encodedStrings[j] = new StringBuffer().append("").append((data[i] & 255) << 24 | (data[i + 1] & 255) << 16 | (data[i + 2] & 255) << 8 | data[i + 3] & 255).toString();
            i += 4;
         }

         // If loadKey returned null, the loop above already threw and the catch ends the MIDlet. A
         // null image ends it as well.
         this.splashImage = Image.createImage(data, 80, data.length - 80);
         data = null;
         if (this.splashImage == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         data = null;
         midlet.notifyDestroyed();
      }
   }

   /**
    * Draws white text with a black outline: black copies one pixel above, left, right and below,
    * then white on top. Anchor 20 is Graphics.TOP | Graphics.LEFT.
    */
   private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
      graphics.setColor(0);
      graphics.drawString(text, x, y - 1, 20);
      graphics.drawString(text, x - 1, y, 20);
      graphics.drawString(text, x + 1, y, 20);
      graphics.drawString(text, x, y + 1, 20);
      graphics.setColor(16777215);
      graphics.drawString(text, x, y, 20);
   }

   /**
    * midlet must be a MainMIDlet. initApp runs before resumeApp.
    */
   public void launchApp() throws Exception {
      ((MainMIDlet)midlet).initApp();
      ((MainMIDlet)midlet).resumeApp();
   }

   private void tick() {
   }

   /**
    * midlet is stored before loadSplash because a failed load calls midlet.notifyDestroyed.
    * elapsedTime is static, so creating a new canvas restarts the startup count.
    */
   public GameCanvas(MIDlet midlet) {
      this.frameDelay = 64;
      this.maxElapsed = 2048L;
      elapsedTime = 0L;
      GameCanvas.midlet = midlet;
      this.loadSplash();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
   }

   /**
    * Counts frames only while the canvas is shown. Each frame paints synchronously through
    * serviceRepaints and then sleeps what is left of the 64 ms. After 32 counted frames it raises
    * debugLevel, which unlocks resources, and launches the application. An exception from the
    * launch is ignored.
    */
   public void run() {
      while (elapsedTime < this.maxElapsed) {
         if (this.isShown()) {
             long currentTime = System.currentTimeMillis();
            this.tick();
            this.repaint();
            this.serviceRepaints();
            int frameTime = (int)(System.currentTimeMillis() - currentTime);
            if (frameTime < this.frameDelay) {
               try {
                  Thread.sleep((long)(this.frameDelay - frameTime));
               } catch (Exception e) {
               }
            }

            elapsedTime += (long)this.frameDelay;
         }
      }

      this.raiseDebugLevel();

      try {
         this.launchApp();
      } catch (Exception e) {
      }

   }

   /**
    * run loops until startup ends, so it needs a thread of its own.
    */
   public void start() {
      (new Thread(this)).start();
   }

   /**
    * Draws only during startup. Each of the first 20 paints transforms one more entry of
    * encodedStrings, so the check methods depend on those paints having happened. The splash is
    * centered with anchor 3, which is Graphics.HCENTER | Graphics.VCENTER.
    */
   public void paint(Graphics g) {
      if (debugLevel < 1) {
         if (this.introIndex < 20) {
            encodedStrings[this.introIndex] = this.decodeString(encodedStrings[this.introIndex]);
            ++this.introIndex;
         }

         g.setColor(0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         g.setColor(16777215);
         if (this.splashImage != null) {
            g.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
         }
      }

   }

   static {
      // Sets the shared state back to its starting values, with no music playing and an empty
      // effect queue.
      fxEnabled = true;
      paused = false;
      saveCache = new Hashtable();
      monsterIds = null;
      monsterOffsets = null;
      monsterData = null;
      currentScene = null;
      itemCache = null;
      itemIds = null;
      itemOffsets = null;
      itemData = null;
      mapScreen = null;
      party = null;
      redDigitImage = null;
      shadowImage = null;
      npcInfo = null;
      messageTable = null;
      messages = null;
      state = 0;
      nextScene = null;
      String[] optionNames = new String[]{"音乐状态", "简单战斗", "动态地图"};
      short[] ids = new short[]{594, 599, 603, 607};
      midiPlayer = null;
      currentMidi = -1;
      midiLoops = -1;
      effectQueue = new Vector();
      // Twenty entries, matching the 80 bytes of ints that loadSplash reads and the limit of 20 in
      // paint.
      encodedStrings = new String[20];
      data = new byte[]{2, 12, 13, 14, -63, 54, -101, 31, -114, 109, -124, -112, -8, -37, -47, 16, 61, -38, -38, 6, -102, -107, -71, -103, 125, -53, 42, -73, -81, -62, 81, -68, -105, 66, 10, 88, 117, -101, -40, 3, -63, -16, -97, -127, -102, -125, 34, 75, 60, 125, -56, -12, 105, 2, 67, 42, 79, -128, 92, 56, -41, -37, -128, 85, 31, -101, -121, -20, 36, 40, 24, 63, 82, 28, -54, 26, 60, -35, -43, 106, 89, 15, 10, -16, -54, -43, -67, 10, 18, -50, 113, 64, 80, 7, -92, -57, 70, -10, -1, -112, 55, 15, -45, 7, 69, 96, 77, -81, -34, 13, -34, 94, 104, -7, -62, -12, 87, -23, -75, -118, 50, 120, -62, -82, -19, -41, -2, -111, -34, -106, 94, -20, -12, -75, -52, 94, 100, 41, -100, -56, 85, 84, 52, -84, -16, -78, -69, 63, -68, 105, -108, -62, -72, -47, -101, 36, 37, -64, 55, 102, -63, 125, 10, 72, -90, 93, -42, -29, -70, 119, 124, -115, -10, -61, 80, -56, 80, 98, 114, 21, -45, 6, 49, -21, 104, 64, 30, 33, -123, 74, 20, -125, -13, 55, 113, -105, 3, -32, -76, -66, 119, 126, 108, -126, 93, -72, 19, 31, -98, -63, -2, -108, -92, 31, -102, -78, 29, -89, -119, -100, -21, -103, 98, 55, 105, -38, 16, 3, -39, -48, 0, 104, 69, -88, -85, -73, 8, -90, 61, -52, 80, -67, 72, -66, 33, -9, 29, 98, 19, -103, -107, -107, -67, -78, 77, 36, 46, -50, 1, -108, -4, 70, -66, -77, 24, 121, -116, -17, 72, -109, 19, 66, 58, -9, 62, 126, -63, -20, -11, 25, -73, -105, -38, 12, -72, 97, 85, -83, -116, -94, -66, 102, -37, -11, 119, -103, 75, 108, 123, -108, -91, 111, -95, -26, 127, -101, -20, -44, -121, -124, 69, 73, -127, 8, -119, -79, 31, -42, 2, 95, -2, -120, -60, 99, 86, 33, 8, -123, 77, -121, -70, -18, 69, 72, -78, 74, 69, -105, 111, 102, -128, 71, -126, 72, -57, -49, -73, -2, -55, -17, -57, 11, -88, 78, 37, -106, 61, -100, -99, -75, -115, -112, -90, -125, -27, -113, -18, 100, 67, -123, 66, -58, -104, -4, -9, -120, -112, 125, -113, 109, 41, 111, 12, -91, 69, 104, -21, 126, -13, 24, -55, -124, 29, -30, -10, -41, -17, -89, 106, 73, 54, 107, 106, 26, -121, 75, -45, -98, -88, 87, -63, -104, 106, -96, 21, -16, -106, 123, -1, 4, -2, -121, 70, 113, -35, 13, -120, -40, 110, -114, 33, 9, -38, -84, 56, -106, 39, 113, 118, -22, 42, 90, -74, 113, -104, 60, -38, 117, -86, -64, -33, 122, -9, -123, 78, 70, -50, 16, -88, -2, 3, -99, -5, 97, -80, 120, 122, -115, -86, 89, -40, 40, -2, 85, -27, -66, 65, -47, -112, 38, 21, -44, 80, 122, 82, 115, -113, -15, -115, 4, 69, -24, 85, -100, 66, -8, 39, 74, -78, -64, 46, 100, -41, 107, 84, 66, 8, 76, -56, 110, -6, 84, -42, -119, 107, 93, 23, -44, -64, 107, -45, 58, -125, 116, 99, 106, 74, 61, -100, 124, 106, -64, 13, -68, 125, -118, -99, -42, -91, 92, 51, 98, 98, -52, -87, -23, 21, 48, -64, -41, -10, 95, 27, -27, 15, -106, -63, -73, 77, 2, -55, 26, -118, -96, -60, -8, -109, 65, 107, -21, -4, 74, 63, 47, 61, 66, -114, 77, -18, -90, -33, -43, 44, -100, 52, 57, 121, -99, -115, -28, 114, 37, -11, -95, -40, 4, 100, 17, 66, -14, 32, -83, -122, -73, 10, -30, 93, 122, -68, -81, -61, 116, -63, 95, -48, 30, 0, 42, 1, -93, -54, -81, -121, 19, -33, 33, -59, 125, -98, -17, 9, -127, 0, 17, 30, 76, -71, 53, -44, -95, -7, -121, -20, -89, 51, -116, -11, -31, -94, -14, 96, 53, -127, -61, -96, 3, -69, 102, -31, 124, -32, -29, 100, 19, 42, -100, -32, -59, 118, -24, -75, 13, 4, 39, 37, 20, 17, 53, -25, 54, -12, -127, -76, 23, 113, -69, -102, -39, 119, 25, -1, 83, 61, -14, 17, -118, -30, -121, -55, 104, -47, -6, -34, 42, -38, -101, 98, -47, 33, -126, 125, 120, -9, 121, -91, 88, -89, -121, 17, 43, 120, -59, -29, -102, 79, 71, 125, -47, 66, -59, 7, -10, -39, -12, -44, 70, -112, -77, 60, -39, 119, 99, -40, 120, 25, 33, 104, -50, 92, 98, 118, 40, -77, -86, 72, -104, -105, -78, -13, -83, 2, 41, -121, 55, -126, 75, 51, -109, 22, -63, -61, 50, -87, -20, 62, 45, -72, -101, -69, 85, -26, 27, 100, 67, -2, -38, -47, 99, -75, 79, -120, -21, 16, -17, -111, 10, -89, -54, 21, -55, -112, -30, 100, 27, -48, 71, -72, 80, -68, 119, 85, 60, 88, 9, 93, 88, -50, 56, 84, 10, 10, -101, 29, 55, -80, -17, -87, -58, 120, 94, -56, 106, -47, 92, -13, -43, 74, -49, 77, 15, -110, -41, -111, 102, 20, 118, 80, 18, 5, 92, -60, 28, -89, -63, 37, 105, -66, 102, -80, -119, -1, 116, 51, 102, -52, 81, -96, -76, -78, -33, 124, 64, -33, 113, 32, 13, 102, -80, -61, -46, -95, 116, -110, 46, 15, -48, -113, 112, -31, 8, 89, -118, 38, -33, 50, -14, 37, -50, -124, 103, -57, -24, 1, -80, 86, -5, 99, 87, -16, -52, 127, 41, 44, 25, 116, 106, -45, 126, -58, 126, 84, -40, -109, -65, -58, 93, 87, 42, 7, 114, 127, -60, -8, 80, -98, -88, 94, 43, 42, 30, -19, -23, 26, 83, -99, -24, -55, 92, -21, -7, -59, 30, -56, -70, 41, -28, -22, -112, 58, -126, 107, -115, -3, 62, 47, 123, 44, 89, 54, -111, 90, 88, -39, 80, -102, 85, -103, 52, -46, -41, 102, -1, 74, -67, 17, 78, -109, -9, 80, 86, 65, -4, -61, 6, 9, -31, -115, 91, -4, -93, -128, 5, 32, -115, -96, 28, -105, 99, -64, 36, -67, 46, -87, 34, 80, -95, 43, -103, 112, 11, 105, 0, -128, -115, 55, 93, -19, 28, -88, 92, 5, -66, 39, -109, 7, 4, 60, -10, 50, -60, -119, 96, 19, 62, 76, 23, 24, -50, 25, 107, -97, -85, -88, 63, -17, 102, -14, -121, -68, 116, -113, -63, 62, 15, -109, 98, -3, 33, 65, 112, 62, -91, -51, 127, -77, -114, 16, -17, -26, -44, -77, 55, -104, 69, -60, 24, -46, 60, -103, -104, -25, -28, -2, 18, 61, -101, -17, 96, -43, 113, 69, 94, 68, 56, 106, 62, -111, -92, -126, -35, -98, 82, -110, -79, 10, -97, -36, 76, -76, 62, -103, 75, -65, -101, -12, 29, -42, 89, 28, 76, -7, 42, 121, -24, 67, 46, 118, 90, -36, -14, -124, -109, 16, -65, -68, -61, 34, 13, 57, -109, 44, 34, 58, 58, 126, 80, 80, -45, 44, 37, 116, 112, -75, 11, 41, 57, 31, 8, -43, 96, -6, -84, 108, -58, -100, -55, -103, -44, 93, -19, -7, 121, 45, -29, 84, 109, 110, -87, -106, -35, 96, 4, 38, -127, -97, 118, 32, -96, 34, 32, 59, 118, 16, -35, 118, 77, 112, 121, 40, 49, -77, 88, 105, 117, -36, 32, 105, -68, -61, 99, 15, -74, 104, 14, -42, -46, 25, -34, 120, -108, 54, -58, -124, 14, -10, 23, 72, -44, 117, -81, -79, 93, -71, 67, -60, -79, -8, -56, 23, -58, 63, 20, -122, -40, 85, 54, 67, -92, -9, -89, -106, -24, 57, -100, 122, 87, -50, 48, -14, -61, -74, -68, -123, 60, 43, -111, 115, -67, 35, -97, -53, -110, 13, 39, 70, -109, -70, 0, 54, 119, -57, 41, 39, 2, 61, 88, -30, -7, -98, -83, -1, 56, 122, -2, -57, -14, 70, -57, 36, -45, 116, 99, 103, 116, -100, -95, 5, 69, -93, -62, 38, 66, 114, 28, -51, 53, 14, -52, -2, 36, 1, 12, -1, -62, 101, -3, 88, -19, 103, 32, 13, -95, 20, -11, 53, -11, 117, -18, 43, 89, 14, -20, 54, -42, 66, -103, -88, 94, 4, -87, -82, 93, -120, 4, -117, 80, -71, 56, -37, 62, 15, 0, -4, 75, -67, 6, 33, 95, -25, -14, 71, 83, -3, 115, 60, -11, 100, -11, -20, -98, 12, -17, -72, -68, -76, 75, -72, 57, -23, -11, 110, 48, 90, 68, -99, -36, -34, -85, 27, 11, 62, -114, -32, -99, -59, -13, 73, -56, 23, 31, 107, 96, -96, -125, -63, 93, 40, 3, 48, -92, 55, -90, -20, 4, -70, 62, -67, 20, -4, 104, 105, 56, 116, -35, 10, -65, 65, 103, -76, -59, 27, -62, -98, -34, -97, -3, -26, 115, -110, 111, 45, 36, -70, -114, 73, 34, 1, -35, 116, -81, -1, 121, -1, -32, 106, 104, 113, -110, 76, -42, -54, -70, 77, -72, 8, 34, 112, -61, -42, 28, -89, -17, -17, -79, 122, -113, -39, 48, -7, 10, -56, 91, 110, 14, -93, -29, -1, -122, 69, 86, -99, 104, -14, 117, -49, -14, -51, 125, -82, 10, -95, -33, -95, -58, 71, -48, -51, -21, -126, -126, 67, 37, -113, 86, -38, 113, 19, 27, -50, 53, -1, -79, -30, 32, -59, -119, -26, -121, -96, 51, -1, -109, -12, -53, 17, -32, 21, -16, -107, -39, 80, 37, 43, -62, 63, 27, -128, -104, 107, -43, -126, -4, -22, 94, 95, 20, -3, -40, -112, 79, -105, -52, 116, -102, 106, 79, 66, -47, -23, -7, -101, 75, -3, 86, 112, -61, 124, 96, -87, -123, -69, 87, 10, 51, -7, 79, 118, -125, 96, -99, -91, 83, -33, 92, -80, 58, -101, -20, -38, -61, 53, 94, -98, -56, 86, 118, -26, -49, -35, 94, -28, 72, -113, -91, 121, -113, 36, 33, 124, -105, -1, 12, -108, 37, -48, 15, -54, 81, 42, 3, -26, 14, 45, 2, -124, 30, 46, -42, 29, 81, 65, 23, -37, -90, 30, -119, -60, -19, 34, 22, -52, 95, 17, -87, 122, 119, 110, 110, -20, 58, 43, -97, 105, 1, 34, -123, 105, 52, -45, -30, -81, -114, -9, -65, -36, 62, -96, 22, 63, -70, -40, -21, -89, -1, -77, -91, -106, 89, -75, -54, 90, 52, -60, 110, -5, 63, -71, -52, 92, -73, 13, -123, -13, 78, 51, -108, 30, -13, 21, -9, -4, -16, -31, 6, 40, -49, 88, 27, 82, 96, 52, -39, -4, -45, 88, 6, -104, -119, 81, -61, 64, 112, -37, 100, 63, 72, 84, -120, 70, -98, 1, -40, 53, 91, -81, -108, 43, -50, 53, 102, -11, -22, -13, 87, -42, 15, -46, 60, -121, -112, -42, 58, 126, -97, -114, 23, -108, -25, -69, 1, -12};
      // Startup always begins locked: openResource returns null until run raises this value.
      debugLevel = 0;
   }

   // Each check returns true when the stored value no longer matches the decoded one.
   public static boolean checkFailed0() {
      // Startup leaves elapsedTime at exactly 2048, so the hash must exceed the stored value by
      // that much. The int hash minus the long gives a long, and the int field is widened before
      // the comparison.
      return checkValue16 != hashString(encodedStrings[16]) - elapsedTime;
   }

   public static boolean checkFailed1() {
      // Same comparison as checkFailed0, using entry 17 and its stored value.
      return checkValue17 != hashString(encodedStrings[17]) - elapsedTime;
   }

   public static boolean checkFailed2() {
      // Same comparison as checkFailed0, using entry 6 and its stored value.
      return checkValue6 != hashString(encodedStrings[6]) - elapsedTime;
   }
}
