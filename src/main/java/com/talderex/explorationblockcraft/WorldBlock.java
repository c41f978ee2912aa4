package com.talderex.explorationblockcraft;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talderex.craft.core.VGame;

/**
 * A single cube in a chunk. place() resets every per-block field, so one instance can be reused
 * for another position or type.
 */
public class WorldBlock {
	private VGame game;
	/**
	 * Block type index; -1 and -2 use the plain white texture.
	 */
	public int type;
	public TextureRegion topRegion, sideRegion, bottomRegion;
	public BoundingBox bounds = new BoundingBox();
	public int tileX, tileY, tileZ;
	public Chunk chunk;
	private int cachedIndex = -1;
	/**
	 * Drawn blended in the world's shared mesh instead of the chunk's own; also selects which of
	 * the chunk's block lists holds this block.
	 */
	public boolean translucent = false;
	/** The player moves through it: collision tests skip it. */
	public boolean passable = false;
	/** Drawn as two crossed quads instead of a cube. */
	public boolean crossShaped = false;
	/** center of the bounding box: tile position plus the chunk origin */
	public final Vector3 center = new Vector3();
	/** max corner of the bounding box */
	public final Vector3 maxCorner = new Vector3();
	/** min corner of the bounding box */
	public final Vector3 minCorner = new Vector3();
	/** tile position shifted by -0.5 on each axis */
	public final Vector3 origin = new Vector3();

	private TextureRegion[][] regions;

	public float progress;

	// packs x, y, z into one int; y and z take 5 bits each
	public static int encodeIndex(int x, int y, int z) {
		// x fills bits 10 and up, y bits 5-9 and z bits 0-4. For example (2,3,4) gives 2048+96+4 =
		// 2148. A y or z outside 0..31 spills into the neighbouring field.
		return x << 10 | z | y << 5;
	}

	// same packing as encodeIndex, cached until the next place()
	public int getIndex() {
		// -1 means "not computed". Non-negative coordinates never pack to -1.
		if (cachedIndex != -1)
			return cachedIndex;
		cachedIndex = tileX << 10 | tileY << 5 | tileZ;
		return cachedIndex;
	}

	public static boolean isCustomType(int type) {
		// Types 15 to 22 inclusive.
		return type > 14 && type < 23;
	}

	public WorldBlock (VGame game) {
		this.game = game;
		regions = (TextureRegion[][]) game.getObject("tiles");
	}

	public void setOffset(float x, float y, float z) {
		origin.set(x, y, z);
	}

	/**
	 * Flags, index cache and progress are reset first, so nothing carries over from an earlier
	 * placement. With a null chunk, center keeps its previous value and the bounds are built from
	 * that value.
	 */
	public void place(Chunk chunk, int x, int y, int z, int type) {
		progress = 0;
		cachedIndex = -1;
		translucent = false;
		passable = false;
		crossShaped = false;
		this.chunk = chunk;
		this.type = type;
		origin.set(x - 0.5f, y - 0.5f, z - 0.5f);
		if (chunk != null) {
			center.set(x + chunk.origin.x, y + chunk.origin.y, z
					+ chunk.origin.z);
		}
		minCorner.set(center.x - 0.5f, center.y - 0.5f, center.z - 0.5f);
		maxCorner.set(center.x + 0.5f, center.y + 0.5f, center.z + 0.5f);
		bounds.set(minCorner, maxCorner);
		tileX = x;
		tileY = y;
		tileZ = z;

		// Types not listed here keep all three flags false. Type 22 is passable but not
		// translucent; 9, 14, 67, 95, 107, 108 and 121 are translucent only.
		switch (type) {
		case 9:
			translucent = true;
			break;
		case 14:
			translucent = true;
			break;
		case 15:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;

		case 16:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 17:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 18:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 19:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 20:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 21:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 22:
			passable = true;
			break;
		case 66:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 67:
			translucent = true;
			break;
		case 68:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 69:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 89:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;
		case 95:
			translucent = true;
			break;
		case 104:
			translucent = true;
			crossShaped = true;
			passable = true;
			break;

		case 107:
			translucent = true;
			break;
		case 108:
			translucent = true;
			break;
		case 121:
			translucent = true;
			break;

		default:
			break;
		}

		// A non-negative type must be a valid first index into regions. A missing side or bottom
		// face reuses the top face. Types below -2 keep the regions from the previous placement.
		if (type > -1) {
			topRegion = regions[type][0];
			sideRegion = regions[type][1];
			bottomRegion = regions[type][2];
			if (sideRegion == null)
				sideRegion = topRegion;
			if (bottomRegion == null)
				bottomRegion = topRegion;
		} else if (type == -1 || type == -2) {
			topRegion = sideRegion = bottomRegion = game
					.getRegion("image/build_white.png");
		}
	}

	public int neighborIndex(int x, int y, int z) {
		// Same packing as getIndex, applied to the tile at offset (x, y, z) from this one.
		return (tileX + x) << 10 | (tileY + y) << 5
				| (tileZ + z);
	}

	public void remove() {
		chunk.blockMap.remove(Integer.valueOf(getIndex()));
		// translucent chooses which list holds the block, so it must still match the value set at
		// place() time.
		if (translucent)
			chunk.translucentBlocks.removeValue(
					this, true);

		else
			chunk.opaqueBlocks
					.removeValue(this, true);
		// The mesh is rebuilt and the map saved only after the block has left both the map and its
		// list.
		chunk.rebuildMesh();
		chunk.saveMap();

	}
}
