/*
 * Holds the blocks of one 16x16x16 region, fills them from a run-length byte map or a generator,
 * and meshes the opaque ones for drawing. addBlock takes blocks from a shared pool, indexes them
 * in blockMap and sorts them into an opaque or translucent list. loadMap reads the shared cache,
 * then a local file, then an internal file, and otherwise generates blocks chosen by chunkY.
 * Opaque blocks become quads through addBlockFace, either a batch per frame via render or all at
 * once via rebuildMesh, and are handed out as a Renderable. saveMap writes the same encoding back
 * into the cache, and moveTo recycles the chunk for new coordinates.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;
import com.talderex.craft.core.VGame;

import java.util.Comparator;
import java.util.HashMap;

// A list of WorldBlocks and an associated mesh
public class Chunk {
	/**
	 * Keyed by WorldBlock.encodeIndex of chunk-local coordinates; addBlock uses it to refuse a
	 * second block at a taken position.
	 */
	public final HashMap<Integer, WorldBlock> blockMap = new HashMap<Integer, WorldBlock>();
	public final Array<WorldBlock> translucentBlocks = new Array<WorldBlock>();
	public final Array<WorldBlock> opaqueBlocks = new Array<WorldBlock>();

	public int chunkX, chunkY, chunkZ;
	private String coordKey;

	/**
	 * Count of leading opaqueBlocks entries whose faces are already in vertexBuffer; sortBlocks
	 * and moveTo reset it to 0 so meshing starts over.
	 */
	public int meshedCount = 0;
	private final int batchSize = 10;
	/**
	 * Reused by saveMap for each encoding.
	 */
	private final ByteArray buffer = new ByteArray();
	
	private final WorldRenderer world;
	private final Environment environment;
	public final Material material;
	public final Material materialAlpha;
	private Pool<WorldBlock> blockPool;

	/**
	 * Shared by every chunk through the game registry and keyed by coordKey, so a saved chunk
	 * reloads from memory before any file is read.
	 */
	public final HashMap<String, byte[]> mapCache;
	private final VGame game;
	public final PlayerCamera viewer;

	/**
	 * Orders by descending progress, the reverse of nearToFar.
	 */
	private Comparator<WorldBlock> farToNear = new Comparator<WorldBlock>() {
		public int compareBlocks(WorldBlock a, WorldBlock b) {
			return (a.progress > b.progress) ? -1 : (a.progress < b.progress) ? 1 : 0;
		}
		@Override
		public int compare(WorldBlock a, WorldBlock b) {
			return compareBlocks(a, b);
		}
	};
	/**
	 * Orders by ascending progress, so after sortBlocks the blocks nearest the viewer are meshed
	 * first.
	 */
	private Comparator<WorldBlock> nearToFar = new Comparator<WorldBlock>() {
		public int compareBlocks(WorldBlock a, WorldBlock b) {
			return (a.progress < b.progress) ? -1 : (a.progress > b.progress) ? 1 : 0;
		}
		@Override
		public int compare(WorldBlock a, WorldBlock b) {
			return compareBlocks(a, b);
		}
	};

	public SpriteMeshBuffer meshPool;

	/**
	 * Grows in whole quads and is never shrunk, so indices written for one rebuild serve later,
	 * smaller ones.
	 */
	private final ShortArray indexBuffer = new ShortArray();
	public Mesh mesh;
	/**
	 * Holds the number of indices to draw rather than vertices; render passes it as meshPart.size.
	 */
	private int vertexCount = 0;

	public final Vector3 origin = new Vector3();
	private final FloatArray vertexBuffer = new FloatArray();

	/**
	 * The shared world, environment, materials, block pool and map cache must already be
	 * registered in game under these keys, because they are cast and used without checks.
	 */
	public Chunk(VGame game, PlayerCamera viewer, int x, int y, int z) {
		this.chunkX = x;
		this.chunkY = y;
		this.chunkZ = z;
		// For example chunk (2,-1,0) gets the key "2,-1,0", which also names its file
		// "map/2,-1,0".
		coordKey = x + "," + y + "," + z;
		// Shifting by 4 multiplies by 16, so chunk (2,-1,0) starts at world position (32,-16,0).
		origin.set((x << 4), (y << 4), (z << 4));

		world = (WorldRenderer) game.getObject("world");
		environment = (Environment) game.getObject("environment");
		material = (Material) game.getObject("material");
		materialAlpha = (Material) game.getObject("materialAlpha");
		blockPool = (Pool) game.getObject("poolBox");
		mapCache = ((HashMap) game.getObject("mapBytes"));
		this.game = game;
		this.viewer = viewer;

		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			meshPool = new SpriteMeshBuffer();
		} else {
			// create indices for a rectangles
			short[] indices = new short[49152];
			// Each quad's four vertices v..v+3 form the triangles (v,v+1,v+2) and (v+2,v+3,v);
			// 49152 indices cover 8192 quads.
			int v = 0;
			for (int i = 0; i < 49152; i += 6, v += 4) {
				indices[i + 0] = (short) (v + 0);
				indices[i + 1] = (short) (v + 1);
				indices[i + 2] = (short) (v + 2);
				indices[i + 3] = (short) (v + 2);
				indices[i + 4] = (short) (v + 3);
				indices[i + 5] = (short) (v + 0);
			}
			// create the mesh, set the indices
			VertexAttribute[] attributes = { VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0), };
			mesh = new Mesh(false, 98304, 49152, attributes);
			mesh.setIndices(indices);
		}

		loadMap();
	}

	/**
	 * The argument is the float count of vertexBuffer, passed on to meshPool.ensureMesh on
	 * Android; other platforms always use the one mesh built in the constructor.
	 */
	private Mesh selectMesh(int vertexCount) {
		return (Gdx.app.getType() == Application.ApplicationType.Android) ? meshPool.ensureMesh(vertexCount) : mesh;
	}

	public static short bytesToShort(byte[] bytes) {
		// Little-endian: bytes [44, 1] give 44 | 1<<8 = 300, and the 0xff masks stop a negative
		// byte such as -1 from spreading sign bits.
		return (short) ((bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
	}

	public static byte[] shortToBytes(short value) {
		// Writes the low byte first, so 300 gives [44, 1], matching bytesToShort.
		byte[] ret = new byte[2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (value & 0xff);
			value = (short) (value >> 8);
		}
		return ret;
	}

	/**
	 * The arguments come z first, then x; each cell of the size-by-size square at y = 0 gets type
	 * 22 when random(0,10), inclusive of both ends, is below 8, a chance of 8 in 11.
	 */
	private void fillRandomBlocks(int z, int x, int size) {
		for (int k = z; k < z + size; k++) {
			for (int i = x; i < x + size; i++) {
				if (MathUtils.random(0, 10) < 8)
					addBlock(i, 0, k, 22);
			}
		}
	}

	/**
	 * Runs on every render, so at most batchSize more blocks are meshed per frame until all
	 * opaque blocks are done.
	 */
	private void updatePending() {
		// Once meshedCount reaches opaqueBlocks.size nothing more is uploaded until a reset.
		if (meshedCount < opaqueBlocks.size)
			updateMesh();
	}

	// Adds the faces of up to batchSize more blocks using 'addBlockFace' and
	// renews the vertex count
	public void updateMesh() {
		int opaqueSize;
		if ((opaqueSize = opaqueBlocks.size) <= 0) {
			vertexBuffer.clear();
			vertexCount = 0;
		} else {
			// With 25 opaque blocks the batches are 0-9, 10-19 and 20-24, so the chunk is complete
			// after three calls.
			int batchEnd = meshedCount + batchSize;
			if (batchEnd > opaqueSize)
				batchEnd = opaqueSize;

			WorldBlock block;
			for (int i = meshedCount; i < batchEnd; i++) {
				block = opaqueBlocks.get(i);
				for (int k = 0; k < 6; k++)
					addBlockFace(vertexBuffer, block, k);
				meshedCount++;
			}
			// six indices for every 32 floats (a quad of four 8-float vertices)
			vertexCount = (vertexBuffer.size * 3) >> 4;

			Mesh mesh = selectMesh(vertexBuffer.size);
			// vertexBuffer keeps every earlier batch, so each upload holds all blocks meshed so
			// far, not only the new batch.
			mesh.setVertices(vertexBuffer.items, 0, vertexBuffer.size);

			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				// Six indices cover four vertices, so the indices already present cover size * 2 /
				// 3 vertices; for example 12 indices cover 8.
				int vertexMax = (indexBuffer.size << 1) / 3;
				// update indexes only in case is not correct
				if (vertexMax < vertexCount) {
					for (int v = vertexMax; v < vertexCount; v += 4)
						indexBuffer.addAll((short) (v + 0), (short) (v + 1), (short) (v + 2), (short) (v + 2), (short) (v + 3),
								(short) (v + 0));
					mesh.setIndices(indexBuffer.items, 0, indexBuffer.size);
				}
			}
		}
	}

	public void moveTo(int x, int y, int z) {
		vertexBuffer.clear();
		meshedCount = 0;
		vertexCount = 0;
		this.chunkX = x;
		this.chunkY = y;
		this.chunkZ = z;
		coordKey = x + "," + y + "," + z;
		origin.set((x << 4), (y << 4), (z << 4));

		// The lists are cleared and every block returned to the pool before blockMap is emptied,
		// so no list keeps a pooled block that addBlock may hand out again.
		translucentBlocks.clear();
		opaqueBlocks.clear();

		for (WorldBlock block : blockMap.values()) {
			blockPool.free(block);
		}

		blockMap.clear();

		// The new contents are loaded but not meshed; with meshedCount at 0, render meshes them in
		// batches.
		loadMap();
	}

	public void render(Array<Renderable> renderables, Pool<Renderable> pool) {
		// Runs first so the batch added this frame is already in the mesh that the Renderable
		// points to.
		updatePending();

		if (vertexCount > 0) {
			Renderable renderable = pool.obtain();
			// Block faces use chunk-local positions, and this translation moves them to the
			// chunk's place in the world.
			renderable.worldTransform.setToTranslation(origin);
			renderable.environment = environment;
			// Only opaqueBlocks is meshed in this class, so every Renderable here uses the opaque
			// material.
			renderable.material = material;
			renderable.meshPart.mesh = selectMesh(vertexBuffer.size);
			renderable.meshPart.offset = 0;
			renderable.meshPart.size = vertexCount;
			// Each quad uses two triangles from six indices.
			renderable.meshPart.primitiveType = GL20.GL_TRIANGLES;
			renderables.add(renderable);
		}
	}

	// A face is skipped when the neighbouring block exists and is not translucent.
	// Side faces of type 0 and 8 blocks use the bottom region when a non-translucent
	// block sits above them.
	public void addBlockFace(FloatArray buffer, WorldBlock block, int faceID) {
		switch (faceID) {
		case 0: {
			int neighbor = block.neighborIndex(0, 1, 0);
			// The lookup uses this chunk's blockMap, so only blocks held by this chunk can hide a
			// face; the same test opens faces 1 to 5.
			if (blockMap.get(neighbor) != null && !blockMap.get(neighbor).translucent) {
				break;
			}
			world.addTopFace(buffer, block.origin, block.topRegion, 0);
			break;
		}
		case 1: {
			int neighbor = block.neighborIndex(0, -1, 0);
			if (blockMap.get(neighbor) != null && !blockMap.get(neighbor).translucent) {
				break;
			}
			world.addBottomFace(buffer, block.origin, block.bottomRegion, 0);
			break;
		}
		case 2: {
			int neighbor = block.neighborIndex(-1, 0, 0);
			if (blockMap.get(neighbor) != null && !blockMap.get(neighbor).translucent) {
				break;
			}
			if (block.type == 0 || block.type == 8) {
				// Unlike the neighbour test this asks the world by the block's centre, so a block
				// above in another chunk also counts.
				WorldBlock above = world.blockAt((int) block.center.x, (int) (block.center.y) + 1, (int) block.center.z);
				if (above != null && !above.translucent) {
					world.addLeftFace(buffer, block.origin, block.bottomRegion, 0);
					break;
				}
			}
			world.addLeftFace(buffer, block.origin, block.sideRegion, 0);
			break;
		}
		case 3: {
			int neighbor = block.neighborIndex(1, 0, 0);
			if (blockMap.get(neighbor) != null && !blockMap.get(neighbor).translucent) {
				break;
			}
			if (block.type == 0 || block.type == 8) {
				WorldBlock above = world.blockAt((int) block.center.x, (int) (block.center.y) + 1, (int) block.center.z);
				if (above != null && !above.translucent) {
					world.addRightFace(buffer, block.origin, block.bottomRegion, 0);
					break;
				}
			}
			world.addRightFace(buffer, block.origin, block.sideRegion, 0);
			break;
		}
		case 4: {
			int neighbor = block.neighborIndex(0, 0, 1);
			if (blockMap.get(neighbor) != null && !blockMap.get(neighbor).translucent) {
				break;
			}
			if (block.type == 0 || block.type == 8) {
				WorldBlock above = world.blockAt((int) block.center.x, (int) (block.center.y) + 1, (int) block.center.z);
				if (above != null && !above.translucent) {
					world.addFrontFace(buffer, block.origin, block.bottomRegion, 0);
					break;
				}
			}
			world.addFrontFace(buffer, block.origin, block.sideRegion, 0);
			break;
		}
		case 5: {
			int neighbor = block.neighborIndex(0, 0, -1);
			if (blockMap.get(neighbor) != null && !blockMap.get(neighbor).translucent) {
				break;
			}
			if (block.type == 0 || block.type == 8) {
				WorldBlock above = world.blockAt((int) block.center.x, (int) (block.center.y) + 1, (int) block.center.z);
				if (above != null && !above.translucent) {
					world.addBackFace(buffer, block.origin, block.bottomRegion, 0);
					break;
				}
			}
			world.addBackFace(buffer, block.origin, block.sideRegion, 0);
			break;
		}
		default:
			break;
		}
	}

	// Sets a block of the specified type at the given coordinates. Returns
	// false if the position is taken, otherwise the new block's translucent flag.
	public boolean addBlock(int x, int y, int z, int type) {
		// A block is taken from the pool only when the position is free, so a repeated call for a
		// taken position changes nothing.
		if (blockMap.get(WorldBlock.encodeIndex(x, y, z)) == null) {
			WorldBlock block = blockPool.obtain();
			// place must run before getIndex and translucent are read, since the pooled block may
			// still hold an earlier block's values.
			block.place(this, x, y, z, type);

			blockMap.put(block.getIndex(), block);
			if (block.translucent) {
				translucentBlocks.add(block);
			} else {
				opaqueBlocks.add(block);
			}

			return block.translucent;
		}

		return false;
	}

	public void rebuildMesh() {
		// Every opaque block is meshed below, so updatePending has none left to add.
		meshedCount = opaqueBlocks.size;
		// With no opaque blocks the old mesh data stays, but render draws nothing while
		// vertexCount is 0.
		if (opaqueBlocks.size <= 0) {
			vertexCount = 0;
		} else {
			vertexBuffer.clear();

			// Unlike updateMesh this covers every opaque block at once, so the mesh is complete
			// after one call.
			for (WorldBlock block : opaqueBlocks) {
				for (int k = 0; k < 6; k++)
					addBlockFace(vertexBuffer, block, k);
			}

			// six indices for every 32 floats (a quad of four 8-float vertices)
			vertexCount = (vertexBuffer.size * 3) >> 4;

			Mesh mesh = selectMesh(vertexBuffer.size);
			mesh.setVertices(vertexBuffer.items, 0, vertexBuffer.size);

			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				int vertexMax = (indexBuffer.size << 1) / 3;
				// update indexes only in case is not correct
				if (vertexMax < vertexCount) {
					for (int v = vertexMax; v < vertexCount; v += 4)
						indexBuffer.addAll((short) (v + 0), (short) (v + 1), (short) (v + 2), (short) (v + 2), (short) (v + 3),
								(short) (v + 0));
					mesh.setIndices(indexBuffer.items, 0, indexBuffer.size);
				}
			}
		}

	}

	// Fills the bottom layer and places occasional random blocks on top of it.
	public void generateFlatTerrain() {
		// Every cell of y = 0 gets type 0, and each cell has a 1 in 31 chance of a block of type
		// 15 to 21 above it.
		for (int z = 0; z < 16; z++) {
			for (int x = 0; x < 16; x++) {
				addBlock(x, 0, z, 0);
				if (MathUtils.random(0, 30) < 1)
					addBlock(x, 1, z, MathUtils.random(15, 21));
			}
		}
	}

	// Builds a roof layer and two walls in this chunk.
	public void generateBorder() {
		// roof
		for (int y = 15; y < 16; y++) {
			// Only y = 15 is filled, giving a one-block-thick roof.
			for (int z = 0; z < 16; z++) {
				for (int x = 0; x < 16; x++) {
					addBlock(x, y, z, 0);
				}
			}
		}
		// wall at x = 0
		for (int y = 0; y < 15; y++) {
			for (int z = 0; z < 16; z++) {
				addBlock(0, y, z, 0);
			}
		}
		// wall at z = 1
		for (int y = 0; y < 15; y++) {
			// x starts at 1 because the x = 0 wall already holds those cells.
			for (int x = 1; x < 16; x++) {
				addBlock(x, y, 1, 0);
			}
		}
	}

	// Scatters small random 2x2 patches of blocks on the bottom layer.
	public void generateScatter() {
		// Each 2x2 cell has a 2 in 21 chance of calling fillRandomBlocks.
		for (int x = 0; x < 16; x += 2) {
			for (int z = 0; z < 16; z += 2) {
				if (MathUtils.random(0, 20) < 2)
					fillRandomBlocks(z, x, 2);
			}
		}
	}

	/**
	 * @return the coordKey
	 */
	public String getCoordKey() {
		return coordKey;
	}

	/**
	 * Loads the chunk from the cache, local storage or assets, or generates it.
	 */
	public void loadMap() {
		byte buff[] = null;
		// Other platforms read through loadMapFromFile, which checks that a file exists before
		// reading; here a failed read is caught and the next source is tried.
		if (Gdx.app.getType() != Application.ApplicationType.Android) {
			loadMapFromFile();
			return;
		} else {
			buff = mapCache.get(getCoordKey());

			if (buff == null) {
				String localPath = "map/" + getCoordKey();
				try {
					FileHandle local = Gdx.files.local(localPath);
					buff = local.readBytes();
					mapCache.put(getCoordKey(), buff);
				} catch (Exception e) {
					buff = null;
				}
				if (buff == null) {
					// Load from internal (assets)
					try {
						FileHandle internal = Gdx.files.internal(localPath);
						buff = internal.readBytes();
						mapCache.put(getCoordKey(), buff);
					} catch (Exception e) {
						buff = null;
					}
					if (buff == null) {
						// A generated chunk is not put into mapCache, so it is generated again on
						// each load until saveMap stores it.
						if (this.chunkY == 0) {
							generateFlatTerrain();
						} else if (this.chunkY <= -1) {
							generateBorder();
						} else if (this.chunkY == 1) {
							generateScatter();
						} else {
							vertexCount = 0;
						}
						return;
					}
				}
			}
		}

		// run-length data: a type byte (offset by -127) followed by a 16-bit repeat count
		int j = 0;
		for (int index = 0; index < buff.length;) {
			int type = (int) buff[index];

			// Stored bytes are type - 127, so adding 127 restores the type; the empty marker -128
			// becomes -1 and its run only advances j.
			type = type + 127;
			byte[] buf = new byte[2];
			buf[0] = buff[index + 1];
			buf[1] = buff[index + 2];
			short repeat = bytesToShort(buf);
			for (int k = 0; k < repeat; k++, j++) {
				if (type == -1) continue;
				// j counts cells in y, z, x order, the order saveMap writes them; j = 300 gives y
				// = 1, z = 18 % 16 = 2, x = 12.
				int y = (int) (j / (16 * 16));
				int z = (int) ((j >> 4) % 16);
				int x = j % 16;
				addBlock(x, y, z, type);
			}

			// Each run takes three bytes, one type byte and a two-byte count.
			index = index + 3;
		}
	}

	public void loadMapFromFile() {
		byte buff[] = null;
		buff = mapCache.get(getCoordKey());

		if (buff == null) {
			String localPath = "map/" + getCoordKey();
			System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaa:" + localPath);
			// Load from local storage
			FileHandle local = Gdx.files.local(localPath);
			if (local.exists()) {
				buff = local.readBytes();
				mapCache.put(getCoordKey(), buff);
			} else {
				// Load from internal (assets)
				FileHandle internal = Gdx.files.internal(localPath);
				if (internal.exists()) {
					buff = internal.readBytes();
					mapCache.put(getCoordKey(), buff);
				} else {
					// Chooses the same generator by chunkY as loadMap: flat ground at 0, roof and
					// walls below 0, scattered patches at 1, nothing above that.
					if (this.chunkY == 0) {
						generateFlatTerrain();
					} else if (this.chunkY <= -1) {
						generateBorder();
					} else if (this.chunkY == 1) {
						generateScatter();
					} else {
						vertexCount = 0;
					}
					return;
				}
			}

		}

		// Decodes the same three-byte runs as loadMap.
		int j = 0;
		for (int index = 0; index < buff.length;) {
			int type = (int) buff[index];
			type = type + 127;
			byte[] buf = new byte[2];
			buf[0] = buff[index + 1];
			buf[1] = buff[index + 2];
			short repeat = bytesToShort(buf);
			for (int k = 0; k < repeat; k++, j++) {
				if (type == -1) continue;
				int y = (int) (j / (16 * 16));
				int z = (int) ((j >> 4) % 16);
				int x = j % 16;
				addBlock(x, y, z, type);
			}

			index = index + 3;
		}
	}

	/**
	 * Sort blocks using PlayerCamera position
	 */
	public void sortBlocks() {
		// Restarting the mesh makes render rebuild it in the new near-to-far order.
		meshedCount = 0;
		vertexBuffer.clear();

		for (WorldBlock b : opaqueBlocks) {
			// progress is the distance from the viewer to the block centre, the key both
			// comparators use.
			b.progress = Vector3.dst(viewer.position.x, viewer.position.y, viewer.position.z, b.center.x, b.center.y,
					b.center.z);
		}
		opaqueBlocks.sort(nearToFar);
	}

	/**
	 * Run-length encodes the blocks of this chunk into the map cache.
	 */
	public void saveMap() {
		// An empty chunk writes nothing, so any entry already cached for its key stays.
		if (blockMap.values().size() == 0) return;

		buffer.clear();
		byte last = -1;
		boolean first = true;
		short repeat = 0;
		byte b;
		for (int y = 0; y < 16; y++) {
			for (int z = 0; z < 16; z++) {
				for (int x = 0; x < 16; x++) {
					WorldBlock block = blockMap.get(WorldBlock.encodeIndex(x, y, z));
					if (block == null) {
						// Empty cells use -128, which the loader turns back into -1 and skips.
						b = -128;
					} else {
						b = (byte) ((int) block.type - 127);
					}
					
					if (first) {
						first = false;
						last = b;
					} else if (b != last) {
						buffer.add(last);
						// repeat counts cells after the first of a run, so the written count is
						// repeat + 1; three type-0 cells followed by an empty one write -127 then
						// [3, 0].
						repeat++;
						byte[] buf = shortToBytes((short) repeat);
						buffer.add(buf[0]);
						buffer.add(buf[1]);
						last = b;
						repeat = 0;
					} else {
						repeat++;
					}
				}
			}
		}
		// Writes the run still open after the last cell; first stays true only if no cell was
		// visited.
		if (!first) {
			buffer.add(last);
			byte[] buf = shortToBytes((short) (repeat + 1));
			buffer.add(buf[0]);
			buffer.add(buf[1]);
		}

		// ByteArray.toArray returns a new array, so the cached entry is not changed when buffer is
		// reused by a later save.
		mapCache.put(getCoordKey(), buffer.toArray());
	}


}
