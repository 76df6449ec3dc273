package unnamed;

public final class Battle {
	short bestScore;
	GameContext game;

	Lane[] layers = new Lane[7];

	/**
	 * The pool is sized as 100 * 7, which is 700, matching the seven entries in layers.
	 */
	RenderQueue pool = new RenderQueue(100 * 7);
	short count;

	Perk[] abilities;
	Perk[] spells;
	Perk[] achievements;

	/**
	 * Loads the upgrade, magic spell and weapon presets.
	 */
	final void loadCatalog() {
		// The three tab flags and item indices below are reset here every time the catalog is
		// loaded, not only on first use.
		game.upgradeTabSeen = true;
		game.magicTabSeen = true;
		game.weaponTabSeen = true;
		// Sleep and brainwash start at -1 while yelp starts at 1, so code reading these indices
		// must allow -1.
		game.sleepItemIndex = -1;
		game.yelpItemIndex = 1;
		game.brainwashItemIndex = -1;
		game.equippedWeaponIndex = 0;

		/*
		 * ------------
		 * | UPGRADES |
		 * ------------
		 */

		for (int i = 0; i < abilities.length; i++) {
			abilities[i] = new Perk();
		}
		for (int i = 0; i < spells.length; i++) {
			spells[i] = new Perk();
		}
		for (int i = 0; i < achievements.length; i++) {
			achievements[i] = new Perk();
		}

		// Abilities 0 to 2 use kind 1 and have no prerequisites. Abilities 3 to 7 use kind 0 and
		// each sits behind an earlier ability, so abilities needs at least 8 entries.
		abilities[0].kind = 1;
		abilities[0].name = "Strength";
		abilities[0].description = "Increase your attack damage.";
		abilities[0].price = 150;
		abilities[1].kind = 1;
		abilities[1].name = "Speed";
		abilities[1].description = "Increase shooting speed.";
		abilities[1].price = 150;
		abilities[1].maxLevel = 50;
		abilities[2].kind = 1;
		abilities[2].name = "Wall Health";
		abilities[2].description = "Upgrade your health points.";
		abilities[2].price = 1000;
		abilities[3].kind = 0;
		abilities[3].name = "Direct Hit";
		abilities[3].description = "Upgrade your chance of double damage.";
		abilities[3].price = 1500;
		// Each prerequisite row is an (index, value) pair: here entry 0 with value 3. A perk with
		// more conditions gets one row per condition, as Multiple Shots does below.
		abilities[3].prerequisites = new short[1][2];
		abilities[3].prerequisites[0][0] = 0;
		abilities[3].prerequisites[0][1] = 3;
		abilities[3].requiresUnlock = true;
		abilities[3].maxLevel = 100;
		abilities[4].kind = 0;
		abilities[4].name = "Push Back";
		abilities[4].description = "A hit pushes an enemy back.";
		abilities[4].price = 1700;
		abilities[4].prerequisites = new short[1][2];
		abilities[4].prerequisites[0][0] = 1;
		abilities[4].prerequisites[0][1] = 3;
		abilities[4].requiresUnlock = true;
		abilities[4].maxLevel = 50;
		abilities[5].kind = 0;
		abilities[5].name = "Wall Push";
		abilities[5].description = "Touch the wall to activate Wall Push ability.";
		abilities[5].price = 4000;
		abilities[5].prerequisites = new short[1][2];
		abilities[5].prerequisites[0][0] = 2;
		abilities[5].prerequisites[0][1] = 4;
		abilities[5].requiresUnlock = true;
		abilities[5].maxLevel = 50;
		abilities[6].kind = 0;
		abilities[6].name = "Wall Lava";
		abilities[6].description = "Lava attacks enemies near the wall.";
		abilities[6].price = 4000;
		abilities[6].prerequisites = new short[1][2];
		abilities[6].prerequisites[0][0] = 5;
		abilities[6].prerequisites[0][1] = 3;
		abilities[6].requiresUnlock = true;
		abilities[6].maxLevel = 50;
		abilities[7].kind = 0;
		abilities[7].name = "Multiple Shots";
		abilities[7].description = "Shoot multiple bullets.";
		abilities[7].price = 4000;
		abilities[7].maxCount = 20;
		// Multiple Shots is the only ability with two conditions: entry 3 at 6 and entry 6 at 5.
		abilities[7].prerequisites = new short[2][2];
		abilities[7].prerequisites[0][0] = 3;
		abilities[7].prerequisites[0][1] = 6;
		abilities[7].prerequisites[1][0] = 6;
		abilities[7].prerequisites[1][1] = 5;
		abilities[7].requiresUnlock = true;
		// The index passes through a byte cast, so this is correct only while abilities has at
		// most 128 entries; a larger index would wrap negative.
		for (int i = 0; i < abilities.length; i++) {
			describePerk((short) (byte) i);
		}

		/*
		 * ------------
		 * |  MAGIC   |
		 * ------------
		 */

		spells[0].kind = 1;
		spells[0].name = "Magic Points";
		spells[0].description = "Increase your maximum magic points.";
		spells[0].price = 80;
		spells[0].maxCount = 100;
		spells[0].selectable = false;
		spells[1].kind = 1;
		spells[1].name = "Yorkshire Bark";
		spells[1].description = "Starter Bark Spell. Magic bark blows enemy away.";
		spells[1].price = 65;
		spells[1].selectable = false;
		// Spells are set out of index order by family. Indices 1, 5 and 9 are the bark tiers, 3, 7
		// and 11 the nap tiers, and 2, 6 and 10 the cat nip tiers, so spells needs at least 12
		// entries.
		spells[5].kind = 0;
		spells[5].name = "Labrador Bark";
		spells[5].description = "Strong Bark Spell. Magic bark blows enemy away.";
		spells[5].price = 100;
		spells[5].requiresUnlock = true;
		// Higher spell tiers list two conditions: the previous tier of the same family at 3, and
		// spell 0 at 3 for the second tier or 6 for the third tier.
		spells[5].prerequisites = new short[2][2];
		spells[5].prerequisites[0][0] = 1;
		spells[5].prerequisites[0][1] = 3;
		spells[5].prerequisites[1][0] = 0;
		spells[5].prerequisites[1][1] = 3;
		spells[5].selectable = false;
		spells[9].kind = 0;
		spells[9].name = "Boxer Bark";
		spells[9].description = "Expert Bark Spell. Magic bark blows enemy away.";
		spells[9].price = 150;
		spells[9].requiresUnlock = true;
		spells[9].prerequisites = new short[2][2];
		spells[9].prerequisites[0][0] = 5;
		spells[9].prerequisites[0][1] = 3;
		spells[9].prerequisites[1][0] = 0;
		spells[9].prerequisites[1][1] = 6;
		spells[9].selectable = false;
		spells[3].kind = 0;
		spells[3].name = "Nap Attack";
		spells[3].description = "Lite Nap Spell. Stop the cats in their tracks.";
		spells[3].price = 55;
		spells[3].selectable = false;
		spells[7].kind = 0;
		spells[7].name = "Sleep Attack";
		spells[7].description = "Strong Nap Spell. Stop the cats in their tracks.";
		spells[7].price = 100;
		spells[7].requiresUnlock = true;
		spells[7].prerequisites = new short[2][2];
		spells[7].prerequisites[0][0] = 3;
		spells[7].prerequisites[0][1] = 3;
		spells[7].prerequisites[1][0] = 0;
		spells[7].prerequisites[1][1] = 3;
		spells[7].selectable = false;
		spells[11].kind = 0;
		spells[11].name = "Deep Sleep";
		spells[11].description = "Expert Nap Spell. Stop the cats in their tracks.";
		spells[11].price = 150;
		spells[11].requiresUnlock = true;
		spells[11].prerequisites = new short[2][2];
		spells[11].prerequisites[0][0] = 7;
		spells[11].prerequisites[0][1] = 3;
		spells[11].prerequisites[1][0] = 0;
		spells[11].prerequisites[1][1] = 6;
		spells[11].selectable = false;
		spells[2].kind = 0;
		spells[2].name = "Cat Nip";
		spells[2].description = "Cat Nip Spell. Cats fight for dogs?";
		spells[2].price = 75;
		spells[2].selectable = false;
		spells[6].kind = 0;
		spells[6].name = "Super Cat Nip";
		spells[6].description = "Super Cat Nip Spell. Cats fight for dogs?";
		spells[6].price = 120;
		spells[6].requiresUnlock = true;
		spells[6].prerequisites = new short[2][2];
		spells[6].prerequisites[0][0] = 2;
		spells[6].prerequisites[0][1] = 3;
		spells[6].prerequisites[1][0] = 0;
		spells[6].prerequisites[1][1] = 3;
		spells[6].selectable = false;
		spells[10].kind = 0;
		spells[10].name = "Magic Cat Nip";
		spells[10].description = "Magic Cat Nip Spell. Cats fight for dogs?";
		spells[10].price = 200;
		spells[10].requiresUnlock = true;
		spells[10].prerequisites = new short[2][2];
		spells[10].prerequisites[0][0] = 6;
		spells[10].prerequisites[0][1] = 3;
		spells[10].prerequisites[1][0] = 0;
		spells[10].prerequisites[1][1] = 6;
		spells[10].selectable = false;
		// Spell 0 keeps its default maxLevel, and every other spell is capped at 10. The cap is
		// set before updateUpgradeText in the same pass, so the text call sees the final value.
		for (int i = 0; i < spells.length; i++) {
			if (i > 0) {
				spells[i].maxLevel = 10;
			}
			updateUpgradeText((short) (byte) i);
		}

		/*
		 * ------------
		 * | WEAPONS  |
		 * ------------
		 */

		achievements[0].name = "Starter Staff";
		achievements[0].description = "Beginners weapon. Weapons unlock as you play.";
		achievements[0].price = 0;
		// Only the starter staff is created unlocked with price 0, so a weapon can always be
		// equipped; equippedWeaponIndex 0 above points at this entry.
		achievements[0].unlocked = true;
		achievements[1].name = "Super Staff";
		achievements[1].description = "Super Staff auto upgrades as you play.";
		achievements[1].price = 2000;
		achievements[1].selectable = false;
		achievements[2].name = "Master Staff";
		achievements[2].description = " Master Staff auto upgrades as you play..";
		achievements[2].price = 3000;
		achievements[2].selectable = false;
		// Only rows 1 and up are filled in these staff tables, as (index, value) pairs. Row 0 is
		// left for the loop below, so each table's length counts that reserved row too.
		achievements[3].prerequisites = new short[2][2];
		achievements[3].prerequisites[1][0] = 0;
		achievements[3].prerequisites[1][1] = 1;
		achievements[6].prerequisites = new short[2][2];
		achievements[6].prerequisites[1][0] = 0;
		achievements[6].prerequisites[1][1] = 2;
		achievements[9].prerequisites = new short[3][2];
		achievements[9].prerequisites[1][0] = 0;
		achievements[9].prerequisites[1][1] = 2;
		achievements[9].prerequisites[2][0] = 1;
		achievements[9].prerequisites[2][1] = 1;
		achievements[12].prerequisites = new short[3][2];
		achievements[12].prerequisites[1][0] = 0;
		achievements[12].prerequisites[1][1] = 3;
		achievements[12].prerequisites[2][0] = 1;
		achievements[12].prerequisites[2][1] = 1;
		achievements[15].prerequisites = new short[4][2];
		achievements[15].prerequisites[1][0] = 0;
		achievements[15].prerequisites[1][1] = 3;
		achievements[15].prerequisites[2][0] = 1;
		achievements[15].prerequisites[2][1] = 1;
		achievements[15].prerequisites[3][0] = 4;
		achievements[15].prerequisites[3][1] = 1;
		achievements[18].prerequisites = new short[4][2];
		achievements[18].prerequisites[1][0] = 0;
		achievements[18].prerequisites[1][1] = 4;
		achievements[18].prerequisites[2][0] = 1;
		achievements[18].prerequisites[2][1] = 1;
		achievements[18].prerequisites[3][0] = 4;
		achievements[18].prerequisites[3][1] = 1;
		achievements[21].prerequisites = new short[4][2];
		achievements[21].prerequisites[1][0] = 0;
		achievements[21].prerequisites[1][1] = 4;
		achievements[21].prerequisites[2][0] = 1;
		achievements[21].prerequisites[2][1] = 2;
		achievements[21].prerequisites[3][0] = 4;
		achievements[21].prerequisites[3][1] = 1;
		achievements[24].prerequisites = new short[4][2];
		achievements[24].prerequisites[1][0] = 0;
		achievements[24].prerequisites[1][1] = 4;
		achievements[24].prerequisites[2][0] = 1;
		achievements[24].prerequisites[2][1] = 2;
		achievements[24].prerequisites[3][0] = 4;
		achievements[24].prerequisites[3][1] = 2;
		achievements[27].prerequisites = new short[4][2];
		achievements[27].prerequisites[1][0] = 0;
		achievements[27].prerequisites[1][1] = 4;
		achievements[27].prerequisites[2][0] = 1;
		achievements[27].prerequisites[2][1] = 3;
		achievements[27].prerequisites[3][0] = 4;
		achievements[27].prerequisites[3][1] = 2;
		achievements[30].prerequisites = new short[4][2];
		achievements[30].prerequisites[1][0] = 0;
		achievements[30].prerequisites[1][1] = 5;
		achievements[30].prerequisites[2][0] = 1;
		achievements[30].prerequisites[2][1] = 3;
		achievements[30].prerequisites[3][0] = 4;
		achievements[30].prerequisites[3][1] = 2;
		achievements[4].prerequisites = new short[3][2];
		achievements[4].prerequisites[1][0] = 0;
		achievements[4].prerequisites[1][1] = 1;
		achievements[4].prerequisites[2][0] = 1;
		achievements[4].prerequisites[2][1] = 1;
		achievements[7].prerequisites = new short[4][2];
		achievements[7].prerequisites[1][0] = 0;
		achievements[7].prerequisites[1][1] = 2;
		achievements[7].prerequisites[2][0] = 1;
		achievements[7].prerequisites[2][1] = 1;
		achievements[7].prerequisites[3][0] = 4;
		achievements[7].prerequisites[3][1] = 1;
		achievements[10].prerequisites = new short[4][2];
		achievements[10].prerequisites[1][0] = 0;
		achievements[10].prerequisites[1][1] = 3;
		achievements[10].prerequisites[2][0] = 1;
		achievements[10].prerequisites[2][1] = 2;
		achievements[10].prerequisites[3][0] = 4;
		achievements[10].prerequisites[3][1] = 1;
		achievements[13].prerequisites = new short[4][2];
		achievements[13].prerequisites[1][0] = 0;
		achievements[13].prerequisites[1][1] = 3;
		achievements[13].prerequisites[2][0] = 1;
		achievements[13].prerequisites[2][1] = 3;
		achievements[13].prerequisites[3][0] = 4;
		achievements[13].prerequisites[3][1] = 2;
		achievements[16].prerequisites = new short[5][2];
		achievements[16].prerequisites[1][0] = 0;
		achievements[16].prerequisites[1][1] = 4;
		achievements[16].prerequisites[2][0] = 1;
		achievements[16].prerequisites[2][1] = 3;
		achievements[16].prerequisites[3][0] = 6;
		achievements[16].prerequisites[3][1] = 2;
		achievements[16].prerequisites[4][0] = 4;
		achievements[16].prerequisites[4][1] = 1;
		achievements[19].prerequisites = new short[5][2];
		achievements[19].prerequisites[1][0] = 0;
		achievements[19].prerequisites[1][1] = 5;
		achievements[19].prerequisites[2][0] = 1;
		achievements[19].prerequisites[2][1] = 4;
		achievements[19].prerequisites[3][0] = 6;
		achievements[19].prerequisites[3][1] = 2;
		achievements[19].prerequisites[4][0] = 4;
		achievements[19].prerequisites[4][1] = 1;
		achievements[22].prerequisites = new short[5][2];
		achievements[22].prerequisites[1][0] = 0;
		achievements[22].prerequisites[1][1] = 6;
		achievements[22].prerequisites[2][0] = 1;
		achievements[22].prerequisites[2][1] = 4;
		achievements[22].prerequisites[3][0] = 6;
		achievements[22].prerequisites[3][1] = 2;
		achievements[22].prerequisites[4][0] = 4;
		achievements[22].prerequisites[4][1] = 2;
		achievements[25].prerequisites = new short[5][2];
		achievements[25].prerequisites[1][0] = 0;
		achievements[25].prerequisites[1][1] = 7;
		achievements[25].prerequisites[2][0] = 1;
		achievements[25].prerequisites[2][1] = 5;
		achievements[25].prerequisites[3][0] = 6;
		achievements[25].prerequisites[3][1] = 2;
		achievements[25].prerequisites[4][0] = 4;
		achievements[25].prerequisites[4][1] = 2;
		achievements[28].prerequisites = new short[5][2];
		achievements[28].prerequisites[1][0] = 0;
		achievements[28].prerequisites[1][1] = 8;
		achievements[28].prerequisites[2][0] = 1;
		achievements[28].prerequisites[2][1] = 6;
		achievements[28].prerequisites[3][0] = 6;
		achievements[28].prerequisites[3][1] = 2;
		achievements[28].prerequisites[4][0] = 4;
		achievements[28].prerequisites[4][1] = 2;
		achievements[31].prerequisites = new short[5][2];
		achievements[31].prerequisites[1][0] = 0;
		achievements[31].prerequisites[1][1] = 9;
		achievements[31].prerequisites[2][0] = 1;
		achievements[31].prerequisites[2][1] = 6;
		achievements[31].prerequisites[3][0] = 6;
		achievements[31].prerequisites[3][1] = 3;
		achievements[31].prerequisites[4][0] = 4;
		achievements[31].prerequisites[4][1] = 2;
		achievements[5].prerequisites = new short[3][2];
		achievements[5].prerequisites[1][0] = 0;
		achievements[5].prerequisites[1][1] = 1;
		achievements[5].prerequisites[2][0] = 1;
		achievements[5].prerequisites[2][1] = 2;
		achievements[8].prerequisites = new short[4][2];
		achievements[8].prerequisites[1][0] = 0;
		achievements[8].prerequisites[1][1] = 2;
		achievements[8].prerequisites[2][0] = 1;
		achievements[8].prerequisites[2][1] = 3;
		achievements[8].prerequisites[3][0] = 6;
		achievements[8].prerequisites[3][1] = 1;
		achievements[11].prerequisites = new short[5][2];
		achievements[11].prerequisites[1][0] = 0;
		achievements[11].prerequisites[1][1] = 3;
		achievements[11].prerequisites[2][0] = 1;
		achievements[11].prerequisites[2][1] = 3;
		achievements[11].prerequisites[3][0] = 6;
		achievements[11].prerequisites[3][1] = 2;
		achievements[11].prerequisites[4][0] = 4;
		achievements[11].prerequisites[4][1] = 1;
		achievements[14].prerequisites = new short[5][2];
		achievements[14].prerequisites[1][0] = 0;
		achievements[14].prerequisites[1][1] = 4;
		achievements[14].prerequisites[2][0] = 1;
		achievements[14].prerequisites[2][1] = 4;
		achievements[14].prerequisites[3][0] = 6;
		achievements[14].prerequisites[3][1] = 2;
		achievements[14].prerequisites[4][0] = 4;
		achievements[14].prerequisites[4][1] = 2;
		achievements[17].prerequisites = new short[6][2];
		achievements[17].prerequisites[1][0] = 0;
		achievements[17].prerequisites[1][1] = 5;
		achievements[17].prerequisites[2][0] = 1;
		achievements[17].prerequisites[2][1] = 5;
		achievements[17].prerequisites[3][0] = 6;
		achievements[17].prerequisites[3][1] = 2;
		achievements[17].prerequisites[4][0] = 4;
		achievements[17].prerequisites[4][1] = 2;
		achievements[17].prerequisites[5][0] = 5;
		achievements[17].prerequisites[5][1] = 1;
		achievements[20].prerequisites = new short[6][2];
		achievements[20].prerequisites[1][0] = 0;
		achievements[20].prerequisites[1][1] = 6;
		achievements[20].prerequisites[2][0] = 1;
		achievements[20].prerequisites[2][1] = 6;
		achievements[20].prerequisites[3][0] = 6;
		achievements[20].prerequisites[3][1] = 2;
		achievements[20].prerequisites[4][0] = 4;
		achievements[20].prerequisites[4][1] = 2;
		achievements[20].prerequisites[5][0] = 5;
		achievements[20].prerequisites[5][1] = 2;
		achievements[23].prerequisites = new short[7][2];
		achievements[23].prerequisites[1][0] = 0;
		achievements[23].prerequisites[1][1] = 7;
		achievements[23].prerequisites[2][0] = 1;
		achievements[23].prerequisites[2][1] = 7;
		achievements[23].prerequisites[3][0] = 6;
		achievements[23].prerequisites[3][1] = 2;
		achievements[23].prerequisites[4][0] = 4;
		achievements[23].prerequisites[4][1] = 2;
		achievements[23].prerequisites[5][0] = 5;
		achievements[23].prerequisites[5][1] = 2;
		achievements[23].prerequisites[6][0] = 7;
		achievements[23].prerequisites[6][1] = 1;
		achievements[26].prerequisites = new short[7][2];
		achievements[26].prerequisites[1][0] = 0;
		achievements[26].prerequisites[1][1] = 8;
		achievements[26].prerequisites[2][0] = 1;
		achievements[26].prerequisites[2][1] = 8;
		achievements[26].prerequisites[3][0] = 6;
		achievements[26].prerequisites[3][1] = 3;
		achievements[26].prerequisites[4][0] = 4;
		achievements[26].prerequisites[4][1] = 2;
		achievements[26].prerequisites[5][0] = 5;
		achievements[26].prerequisites[5][1] = 2;
		achievements[26].prerequisites[6][0] = 7;
		achievements[26].prerequisites[6][1] = 2;
		achievements[29].prerequisites = new short[7][2];
		achievements[29].prerequisites[1][0] = 0;
		achievements[29].prerequisites[1][1] = 9;
		achievements[29].prerequisites[2][0] = 1;
		achievements[29].prerequisites[2][1] = 9;
		achievements[29].prerequisites[3][0] = 6;
		achievements[29].prerequisites[3][1] = 3;
		achievements[29].prerequisites[4][0] = 4;
		achievements[29].prerequisites[4][1] = 3;
		achievements[29].prerequisites[5][0] = 5;
		achievements[29].prerequisites[5][1] = 3;
		achievements[29].prerequisites[6][0] = 7;
		achievements[29].prerequisites[6][1] = 2;
		achievements[32].prerequisites = new short[7][2];
		achievements[32].prerequisites[1][0] = 0;
		achievements[32].prerequisites[1][1] = 10;
		achievements[32].prerequisites[2][0] = 1;
		achievements[32].prerequisites[2][1] = 10;
		achievements[32].prerequisites[3][0] = 6;
		achievements[32].prerequisites[3][1] = 4;
		achievements[32].prerequisites[4][0] = 4;
		achievements[32].prerequisites[4][1] = 5;
		achievements[32].prerequisites[5][0] = 5;
		achievements[32].prerequisites[5][1] = 3;
		achievements[32].prerequisites[6][0] = 7;
		achievements[32].prerequisites[6][1] = 3;
		// Staffs from index 3 come in three families of ten levels; row 0 of each prerequisite table is set here.
		for (int i = 0; i < 10; i++) {
			achievements[(i * 3) + 3].name = "Acedemic Staff L." + (i + 1);
			achievements[(i * 3) + 3].description = "The acedemy's rewarded staff for greatness.";
			// Row 0 of each staff table holds 10, 20 or 30 for level 1 and rises by 40 per level,
			// so level 10 gets 370, 380 and 390. Its second column is never written and stays 0
			// from array creation.
			achievements[(i * 3) + 3].prerequisites[0][0] = (short) ((i * 40) + 10);
			// Academic staffs are marked unlocked, yet they still carry requiresUnlock and a
			// prerequisite table like the other two families.
			achievements[(i * 3) + 3].unlocked = true;
			achievements[(i * 3) + 4].name = "Experts Staff L." + (i + 1);
			achievements[(i * 3) + 4].description = "This weapon keeps you one step ahead.";
			// Experts Staff price grows with the square of i: level 1 costs 500, level 2 costs
			// 2500 and level 10 costs 162500. The int product stays far below overflow for i under
			// 10.
			achievements[(i * 3) + 4].price = (i * 2000 * i) + 500;
			achievements[(i * 3) + 4].prerequisites[0][0] = (short) ((i * 40) + 20);
			achievements[(i * 3) + 5].name = "Magic Staff L." + (i + 1);
			achievements[(i * 3) + 5].description = "This staff has magical powers.";
			// Magic Staff price is 16 * i * i + 20 * i + 40: level 1 costs 40, level 2 costs 76
			// and level 10 costs 1516.
			achievements[(i * 3) + 5].price = ((i * 16) + 20) * i + 40;
			achievements[(i * 3) + 5].prerequisites[0][0] = (short) ((i * 40) + 30);
			achievements[(i * 3) + 5].selectable = false;
			achievements[(i * 3) + 3].requiresUnlock = true;
			achievements[(i * 3) + 4].requiresUnlock = true;
			achievements[(i * 3) + 5].requiresUnlock = true;
		}
		// These calls run after the loop so the staff entries they work on already have their
		// names, prices and prerequisite tables.
		cloneItemLevels((byte) 1, (byte) 4);
		cloneItemLevels((byte) 2, (byte) 5);
	}
}
