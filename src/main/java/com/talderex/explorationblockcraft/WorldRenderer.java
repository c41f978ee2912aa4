/*
 * Keeps a cube of chunks centred on the viewer's chunk, draws them, and lets the player pick,
 * place and remove blocks with a ray from the screen centre. Each frame, getRenderables first
 * calls shiftChunkWindow, which moves the trailing layer of chunks to the front when the viewer
 * crosses into a new chunk. It then emits the preview box, the chunks inside the frustum, one
 * shared mesh holding the translucent blocks of every chunk, and the cursor outline.
 * collectVisibleBlocks gathers and sorts the translucent blocks, and rebuildMeshes turns that list
 * into quads. The progress field of each block is shared scratch: both sorting passes write a
 * distance into it before they sort.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ShortArray;
import com.talderex.craft.core.VGame;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class WorldRenderer implements RenderableProvider {

	/**
	 * Radius in chunks around the centre chunk: 1 on Android and 2 elsewhere, so the window holds
	 * 3 x 3 x 3 = 27 or 5 x 5 x 5 = 125 chunks.
	 */
	public static final int renderRadius = Gdx.app.getType() == Application.ApplicationType.Android ? 1 : 2;
	/**
	 * Offsets of the hit point from the selected block's centre, written by placeBlock while it
	 * chooses a face.
	 */
	private float deltaX, deltaY, deltaZ;
	/**
	 * Integer cell of the viewer at the last check in shiftChunkWindow; updateVisibleBlocks scans
	 * the cells around it.
	 */
	private int lastX, lastY, lastZ;

	/**
	 * Scratch box that editBlock reuses, with boundsMin and boundsMax, to test a new block against
	 * the viewer's bounds.
	 */
	private BoundingBox bounds = new BoundingBox();
	
	/**
	 * Translucent blocks of every loaded chunk, farthest first; collectVisibleBlocks rebuilds this
	 * list.
	 */
	private final Array<WorldBlock> visibleBlocks = new Array<WorldBlock>();
	
	/**
	 * Orders blocks by progress, largest first, so after a sort index 0 is the farthest block and
	 * the last index is the nearest. Equal distances compare as 0.
	 */
	private Comparator<WorldBlock> distanceComparator = new Comparator<WorldBlock>()
	{
		public int compareProgress(WorldBlock a, WorldBlock b) {
			return a.progress == b.progress ? 0 : ((a.progress > b.progress) ? -1 : 1);
		}

		@Override
		public int compare(WorldBlock a, WorldBlock b) { return compareProgress(a, b); }
	};
	
	/**
	 * Index list that only grows across rebuilds: rebuildMeshes appends six entries per quad
	 * beyond the part it already covers and reuses the rest.
	 */
	private final ShortArray indices = new ShortArray();
	/**
	 * Filled by pickBlock with the point where the pick ray meets the selected block; placeBlock
	 * reads it to find which face was hit.
	 */
	private final Vector3 hitPoint = new Vector3();
	
	/**
	 * Result of the last Chunk.addBlock call. When it is true, editBlock rebuilds the shared
	 * translucent mesh rather than only the chunk's mesh.
	 */
	private boolean placedTranslucent = false;
	
	/**
	 * Index count of the shared translucent mesh, derived from the vertex float count in
	 * rebuildMeshes.
	 */
	private int blockIndexCount = 0;
	/**
	 * Index count of the cursor outline, set by buildCursorMesh and also read by buildBoxMesh and
	 * by the guard in addRenderable.
	 */
	private int highlightIndexCount = 0;
	
	/**
	 * Shared through the game registry under "mapBytes"; saveWorld writes each entry to a file
	 * named by its key.
	 */
	public final HashMap<String, byte[]> mapBytes = new HashMap<String, byte[]>();
	
	/**
	 * Chunks keyed by their chunk coordinates as "cx,cy,cz", the same format that chunkAt and
	 * shiftChunkWindow build.
	 */
	private HashMap<String, Chunk> chunks = new HashMap<String, Chunk>();

	private Vector3 boundsMax = new Vector3();
	private Vector3 boundsMin = new Vector3();
	
	/**
	 * Half-width in blocks of the cube scanned for pickable blocks, giving 13 cells per axis.
	 */
	private final int reach = 6;
	
	/**
	 * Blocks within reach, farthest first; pickBlock walks this list from the end.
	 */
	private Array<WorldBlock> hitBlocks = new Array<WorldBlock>();
	/**
	 * null when the last pick ray hit nothing. editBlock dereferences it, and is only reached
	 * through placeBlock, which checks for null first.
	 */
	private WorldBlock selectedBlock = null;
	private Vector3 tmpPos = new Vector3();

	/**
	 * Reused buffer of translucent quads, 8 floats per vertex: position, normal and texture
	 * coordinates.
	 */
	private final FloatArray vertexBuffer;
	
	private VGame game;
	
	public final PlayerCamera viewer;
	
	/**
	 * Registered as "poolBox" so other code can obtain and reuse WorldBlock instances for this
	 * game.
	 */
	private Pool<WorldBlock> blockPool;
	
	private final Environment whiteEnvironment;
	private final Environment environment;
	
	/**
	 * Both meshes take up to 192 vertices and 54 indices; the cube builders write 24 vertices, and
	 * the index loops write 54 indices.
	 */
	public final Mesh highlightMesh;
	public final Mesh boxMesh;
	public final VertexMeshBuffer blockMeshes;
	public final WorldBlock cursorBlock;
	public final WorldBlock previewBlock;
	
	public final Material material;
	public final Material alphaMaterial;
	
	/**
	 * Chunk coordinates of the window's centre chunk, loaded from prefs here and written back by
	 * saveWorld.
	 */
	private int chunkX, chunkY, chunkZ;
	
	/**
	 * Registers this object and its shared data in the game registry, builds the meshes and
	 * materials, and then loads the chunk window around the saved centre. buildCursorMesh must run
	 * before buildBoxMesh, because buildBoxMesh sizes its indices from the highlightIndexCount
	 * that buildCursorMesh sets. The environments "environmentWhite" and "environment" must
	 * already be in the registry.
	 */
	public WorldRenderer(final VGame game, PlayerCamera viewer) {
		this.vertexBuffer = new FloatArray();
		this.game = game;
		this.viewer = viewer;
		
		// Worked value: with renderRadius 2 this is 16 * 3.5 / 1.414, about 39.6 blocks; with
		// renderRadius 1 it is about 28.3. The same value sizes the preview box.
		this.viewer.viewRadius = 16 * (1.5f + renderRadius) / 1.414f;
		this.blockPool = new Pool<WorldBlock>() {
			
			protected WorldBlock newBlock() {
				return new WorldBlock(game);
			}
			
			@Override
			protected WorldBlock newObject() {
				return newBlock();
			}
		};
		
		game.put("mapBytes", mapBytes);
		game.put("poolBox", blockPool);
		game.put("world", this);
		
		whiteEnvironment = (Environment) game.getObject("environmentWhite");
		environment = (Environment) game.getObject("environment");
		this.highlightMesh = new Mesh(
				false, 192, 54,
				VertexAttribute.Position(),
				VertexAttribute.Normal(),
				VertexAttribute.TexCoords(0));
		
		this.boxMesh = new Mesh(
				false, 192, 54,
				VertexAttribute.Position(),
				VertexAttribute.Normal(),
				VertexAttribute.TexCoords(0));
		
		this.blockMeshes = new VertexMeshBuffer();
		
		this.cursorBlock = new WorldBlock(game);
		cursorBlock.place(null, 0, 0, 0, -1);
		buildCursorMesh();
		this.previewBlock = new WorldBlock(game);
		previewBlock.place(null, 0, 0, 0, -2);
		buildBoxMesh();
		
		final Texture blocks = game.getRegion("image/p0_a.png").getTexture();
		// Nearest filtering keeps each texel of the block atlas sharp when a block is seen up
		// close.
		blocks.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		final TextureAttribute texture = TextureAttribute.createDiffuse(blocks);
		final BlendingAttribute blendingAttribute = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// Depth test LEQUAL with the depth mask off, so translucent faces are hidden by what was
		// drawn before them but write no depth themselves.
		final DepthTestAttribute depth = new DepthTestAttribute(GL20.GL_LEQUAL, false);
		this.material = new Material(texture, ColorAttribute.createDiffuse(Color.WHITE));
		this.game.put("material", material);
		// The registry gets a separate Material with the same attributes as alphaMaterial, not the
		// same instance.
		this.game.put("materialAlpha", new Material(blendingAttribute, depth, texture));
		this.alphaMaterial = new Material(blendingAttribute, texture, depth);
		
		this.chunkX = game.prefs.getInteger("worldX");
		this.chunkY = game.prefs.getInteger("worldY");
		this.chunkZ = game.prefs.getInteger("worldZ");
		// Creates one chunk for each offset from -renderRadius to +renderRadius on each axis
		// around the saved centre; with radius 2 the offsets -2..2 give 125 chunks.
		for (int y = -renderRadius; y < (renderRadius + 1); y++)
			for (int z = -renderRadius; z < renderRadius + 1; z++)
				for (int x = -renderRadius; x < renderRadius + 1; x++) {
					Chunk nextChunk = new Chunk(game, viewer, x + chunkX, y + chunkY, z + chunkZ);
					chunks.put(nextChunk.getCoordKey(), nextChunk);
				}
		
		// The sorted translucent list must exist before rebuildMeshes reads it.
		collectVisibleBlocks();
		rebuildMeshes();
		
	}

	/**
	 * Places a block of the given type in the cell next to selectedBlock, offset by (x, y, z),
	 * which placeBlock always passes as one unit step. World coordinates choose the chunk, and
	 * tile coordinates wrapped by localCoord choose the cell inside it.
	 */
	private void editBlock(int x, int y, int z, int block) {
		
		// The truncating casts turn the block centre into the world cell of the target.
		int offsetX = (int) selectedBlock.center.x + x, offsetY = (int) selectedBlock.center.y + y, offsetZ = (int) selectedBlock.center.z + z;
		// Only non-custom types get the overlap test, so custom types may be placed where the
		// viewer stands.
		if (!WorldBlock.isCustomType(block))
		{
			// Refuse to place a block that would overlap the viewer
			boundsMin.set(offsetX - 0.5f, offsetY - 0.5f, offsetZ - 0.5f);
			boundsMax.set(offsetX + 0.5f, offsetY + 0.5f, offsetZ + 0.5f);
			bounds.set(boundsMin, boundsMax);
			if (bounds.intersects(viewer.getBounds()))
				return;
		}
		Chunk chunk = chunkAt(offsetX, offsetY, offsetZ);
		// The target lies outside the loaded window, so nothing is placed.
		if (chunk == null)
		{
			return;
		}
		// Example: tileX 15 with x = +1 gives 16, which wraps to 0 in the neighbouring chunk found
		// above.
		offsetX = localCoord(selectedBlock.tileX + x);
		offsetY = localCoord(selectedBlock.tileY + y);
		offsetZ = localCoord(selectedBlock.tileZ + z);
		// Only an empty cell is filled; an occupied cell leaves the world unchanged.
		if ((chunk.blockMap.get(WorldBlock.encodeIndex(offsetX, offsetY, offsetZ))) == null)
		{
			placedTranslucent = chunk.addBlock(offsetX, offsetY, offsetZ, block);
			chunk.saveMap();
			if (placedTranslucent)
			{
				collectVisibleBlocks();
				rebuildMeshes();
			} else
				chunk.rebuildMesh();
			// Refreshes the hit list so the new block can be picked at once.
			updateVisibleBlocks();
		}
	}
	
	/**
	 * Takes a pooled Renderable and points it at the first numIndices indices of the mesh as
	 * triangles, placed at position and, when rotate is set, turned about Y by viewer.rotation.
	 * The guard tests highlightIndexCount for every mesh passed in, so nothing is emitted until
	 * buildCursorMesh has run.
	 */
	private void addRenderable(
			final Array<Renderable> renderables, 
			final Pool<Renderable> renderablesPool,
			final Mesh mesh,
			final Vector3 position,
			final Environment environment, 
			final Material material, 
			final int numIndices,
			final boolean rotate) {
		if (highlightIndexCount > 0)
		{
			Renderable renderable = renderablesPool.obtain();
			if (rotate)
				renderable.worldTransform.setToTranslation(position).rotate(Vector3.Y, viewer.rotation);
			else
				renderable.worldTransform.setToTranslation(position);
			renderable.environment = environment;
			renderable.material = material;
			renderable.meshPart.mesh = mesh;
			renderable.meshPart.offset = 0;
			renderable.meshPart.size = numIndices;
			renderable.meshPart.primitiveType = GL20.GL_TRIANGLES;
			renderables.add(renderable);
		}
	}
	
	/**
	 * Shifting by 4 divides by 16 and rounds toward negative infinity: x = 17 gives chunk 1 and x
	 * = -1 gives chunk -1. The result is null when that chunk is not in the window.
	 */
	private Chunk chunkAt(int x, int y, int z)
	{
		String key = (x >> 4) + "," + (y >> 4) + "," + (z >> 4);
		return chunks.get(key);
	}
	
	/**
	 * Builds the preview box that getRenderables centres on the viewer. The radius passed is -r,
	 * so each low corner becomes -0.5 + r and each high corner 0.5 - r; with r about 39.6 the
	 * faces lie about 39.1 from the centre, on the far side from where they usually sit, and the
	 * box is about 78 blocks across.
	 */
	private void buildBoxMesh()
	{
		float r = viewer.viewRadius;
		FloatArray mesher = new FloatArray();
		Vector3 origin = new Vector3(-0.5f, -0.5f, -0.5f); 
		addTopFace(mesher, origin, previewBlock.topRegion, -r);
		addBottomFace(mesher, origin, previewBlock.topRegion, -r);
		addLeftFace(mesher, origin, previewBlock.topRegion, -r);
		addRightFace(mesher, origin, previewBlock.topRegion, -r);
		addBackFace(mesher, origin, previewBlock.topRegion, -r);
		addFrontFace(mesher, origin, previewBlock.topRegion, -r);
		this.boxMesh.setVertices(mesher.items, 0, mesher.size);
		ShortArray blockIndices = new ShortArray();
		// Uses the same quad pattern as the cursor, counted from highlightIndexCount (36), which
		// gives 54 indices.
		for (int i = 0; i < highlightIndexCount; i += 4) {
			blockIndices.add((short) (i + 0));
			blockIndices.add((short) (i + 1));
			blockIndices.add((short) (i + 2));
			blockIndices.add((short) (i + 2));
			blockIndices.add((short) (i + 3));
			blockIndices.add((short) (i + 0));
		}
		boxMesh.setIndices(blockIndices.items, 0, blockIndices.size);
	}
	
	/**
	 * Builds the outline drawn around the picked block. A radius of 0.02 makes the cube slightly
	 * larger than a block, so its faces do not coincide with the block's own faces.
	 */
	private void buildCursorMesh() {
		float r = 0.02f;
		FloatArray builder = new FloatArray();
		addTopFace(builder, cursorBlock.origin, cursorBlock.topRegion, r);
		addBottomFace(builder, cursorBlock.origin, cursorBlock.topRegion, r);
		addLeftFace(builder, cursorBlock.origin, cursorBlock.topRegion, r);
		addRightFace(builder, cursorBlock.origin, cursorBlock.topRegion, r);
		addBackFace(builder, cursorBlock.origin, cursorBlock.topRegion, r);
		addFrontFace(builder, cursorBlock.origin, cursorBlock.topRegion, r);
		this.highlightMesh.setVertices(builder.items, 0, builder.size);
		// Each face is 4 vertices of 8 floats, or 32 floats, and needs 6 indices, so floats * 3 /
		// 16 is the index count: 6 faces, 192 floats, 36 indices.
		highlightIndexCount = (builder.size * 3) >> 4;
		ShortArray indices = new ShortArray();
		// Each step of 4 vertices adds two triangles, 0-1-2 and 2-3-0. For 36 the loop runs 9
		// times and writes 54 indices; the first 36 cover the 24 vertices and are the ones drawn.
		for (int i = 0; i < highlightIndexCount; i += 4) {
			indices.add((short) (i + 0));
			indices.add((short) (i + 1));
			indices.add((short) (i + 2));
			indices.add((short) (i + 2));
			indices.add((short) (i + 3));
			indices.add((short) (i + 0));
		}
		this.highlightMesh.setIndices(indices.items, 0, indices.size);
	}
	
	// Collects the blocks within reach of the viewer, sorted by distance for picking
	private void updateVisibleBlocks()
	{
		hitBlocks.clear();
		WorldBlock block;
		// Scans 13 x 13 x 13 = 2197 cells around the viewer's last cell and records each block's
		// distance in progress.
		for (int y = -reach; y < reach + 1; y++)
			for (int z = -reach; z < reach + 1; z++)
				for (int x = -reach; x < reach + 1; x++)
				{
					block = blockAt(lastX + x, lastY + y, lastZ + z);
					if (block != null)
					{
						block.progress = Vector3.dst(
								viewer.position.x, viewer.position.y, viewer.position.z, 
								block.center.x, block.center.y, block.center.z);
						hitBlocks.add(block);
					}
				}
		
		// Sorted farthest first, so the nearest block sits at the end, where pickBlock starts.
		hitBlocks.sort(distanceComparator);
	}
	
	// When the viewer enters another chunk, the layer of chunks left behind is moved to the opposite side
	private void shiftChunkWindow()
	{
		// The casts truncate toward zero; the work below runs only when this integer cell changes.
		int x = (int) viewer.position.x;
		int y = (int) viewer.position.y;
		int z = (int) viewer.position.z;
		if (x != lastX || y != lastY || z != lastZ)
		{
			this.lastX = x;
			this.lastY = y;
			this.lastZ = z;
			// Refreshes the hit list on every cell change, before any chunk moves.
			updateVisibleBlocks();
			
			x = x >> 4;
			y = y >> 4;
			z = z >> 4;
			Chunk c;
			// Only one axis is handled per call, tested in the order x, z, y, and each branch
			// moves a single layer of chunks.
			if (x > chunkX)
			{
				// Example: chunkX 0, radius 2, and the viewer enters chunk 1. The layer at x = -2
				// moves to x = 3, so the window spans -1..3 around its new centre 1.
				for (int yy = chunkY - renderRadius; yy < chunkY + renderRadius + 1; yy++)
					for (int zz = chunkZ - renderRadius; zz < chunkZ + renderRadius + 1; zz++)
					{
						c = chunks.get((chunkX - renderRadius) + "," + yy + "," + zz);
						// Removes the chunk by value, because moveTo changes its coordinates and
						// it is re-put under the new key from getCoordKey.
						chunks.values().remove(c);
						c.moveTo(chunkX + renderRadius + 1, yy, zz);
						chunks.put(c.getCoordKey(), c);
						c.sortBlocks();
					}
				chunkX = x;
				collectVisibleBlocks();
				
			} else if (x < chunkX)
			{
				for (int yy = chunkY - renderRadius; yy < chunkY + renderRadius + 1; yy++)
					for (int zz = chunkZ - renderRadius; zz < chunkZ + renderRadius + 1; zz++)
					{
						c = chunks.get((chunkX + renderRadius) + "," + yy + "," + zz);
						chunks.values().remove(c);
						c.moveTo(chunkX - renderRadius - 1, yy, zz);
						chunks.put(c.getCoordKey(), c);
						c.sortBlocks();
					}
				chunkX = x;
				collectVisibleBlocks();
				
			} else if (z > chunkZ)
			{
				for (int yy = chunkY - renderRadius; yy < chunkY + renderRadius + 1; yy++)
					for (int xx = chunkX - renderRadius; xx < chunkX + renderRadius + 1; xx++)
					{
						c = chunks.get(xx + "," + yy + "," + (chunkZ - renderRadius));
						chunks.values().remove(c);
						c.moveTo(xx, yy, chunkZ + renderRadius + 1);
						chunks.put(c.getCoordKey(), c);
						c.sortBlocks();
					}
				chunkZ = z;
				collectVisibleBlocks();
				
			} else if (z < chunkZ)
			{
				for (int yy = chunkY - renderRadius; yy < chunkY + renderRadius + 1; yy++)
					for (int xx = chunkX - renderRadius; xx < chunkX + renderRadius + 1; xx++)
					{
						c = chunks.get(xx + "," + yy + "," + (chunkZ + renderRadius));
						chunks.values().remove(c);
						c.moveTo(xx, yy, chunkZ - renderRadius - 1);
						chunks.put(c.getCoordKey(), c);
						c.sortBlocks();
					}
				chunkZ = z;
				collectVisibleBlocks();
				
			} else if (y > chunkY)
			{
				for (int zz = chunkZ - renderRadius; zz < chunkZ + renderRadius + 1; zz++)
					for (int xx = chunkX - renderRadius; xx < chunkX + renderRadius + 1; xx++)
					{
						c = chunks.get(xx + "," + (chunkY - renderRadius) + "," + zz);
						chunks.values().remove(c);
						c.moveTo(xx, chunkY + renderRadius + 1, zz);
						chunks.put(c.getCoordKey(), c);
						c.sortBlocks();
					}
				chunkY = y;
				collectVisibleBlocks();
				
			} else if (y < chunkY)
			{
				for (int zz = chunkZ - renderRadius; zz < chunkZ + renderRadius + 1; zz++)
					for (int xx = chunkX - renderRadius; xx < chunkX + renderRadius + 1; xx++)
					{
						c = chunks.get(xx + "," + (chunkY + renderRadius) + "," + zz);
						chunks.values().remove(c);
						c.moveTo(xx, chunkY - renderRadius - 1, zz);
						chunks.put(c.getCoordKey(), c);
						c.sortBlocks();
					}
				chunkY = y;
				collectVisibleBlocks();
				
			}
			// Runs whenever the cell changed, even if no chunk moved.
			rebuildMeshes();
		}
	}
	
	/**
	 * Casts a ray from the screen centre and selects the nearest block within reach that it hits,
	 * walking hitBlocks from the end, which is the nearest block. selectedBlock is cleared first,
	 * so a miss leaves nothing selected. On a hit, hitPoint and the cursor position are updated as
	 * well.
	 */
	private boolean pickBlock()
	{
		selectedBlock = null;
		if (hitBlocks.size != 0)
		{
			final Ray ray = viewer.getPickRay(Gdx.graphics.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f);
			WorldBlock b;
			for (int i = hitBlocks.size - 1; i > -1; i--)
			{
				b = hitBlocks.get(i);
				if (Intersector.intersectRayBounds(ray, b.bounds, hitPoint))
				{
					cursorBlock.setOffset(b.center.x, b.center.y, b.center.z);
					selectedBlock = b;
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Converts world coordinates to coordinates inside the chunk by subtracting the chunk's
	 * origin, then looks up the encoded cell; the result is null outside the window or in an empty
	 * cell.
	 */
	public WorldBlock blockAt(int x, int y, int z)
	{
		Chunk chunk = chunkAt(x, y, z);
		return chunk == null ? null : chunk.blockMap.get(
				WorldBlock.encodeIndex((int) (x - chunk.origin.x), (int) (y - chunk.origin.y), (int) (z - chunk.origin.z)));
	}

	/**
	 * Rebuilds the shared translucent mesh from visibleBlocks in their sorted order. With an empty
	 * list the index count drops to 0 and no mesh is touched.
	 */
	public void rebuildMeshes() {
		if (visibleBlocks.size <= 0)
		{
			blockIndexCount = 0;
			vertexBuffer.clear();
		} else {
			vertexBuffer.clear();
			for (WorldBlock b : visibleBlocks) {
				// Cross-shaped blocks get the crossed quads and are never culled against
				// neighbours; all others get up to 6 faces.
				if (b.crossShaped)
					addCrossFaces(vertexBuffer, b.bounds.min, b.topRegion);
				else {
					// Tries all six directions; addVisibleFaces adds only the faces whose
					// neighbour allows them.
					for (int i = 0; i < 6; i++)
						addVisibleFaces(b.chunk.blockMap, vertexBuffer, b, i);
				}
			}
			// Worked value: 10 quads give 320 floats, and 320 * 3 >> 4 = 60 indices.
			this.blockIndexCount = (vertexBuffer.size * 3) >> 4;
			Mesh mesh = blockMeshes.ensureMesh(vertexBuffer.size);
			mesh.setVertices(vertexBuffer.items, 0, vertexBuffer.size);
			// indices holds 6 entries per step of 4 vertices, so size * 2 / 3 is the next vertex
			// index the list would start at; for example 90 entries give 60.
			int numIndices = (indices.size << 1) / 3;
			if (numIndices < blockIndexCount)
			{
				// Example: starting empty with 60 needed, i runs 0, 4, ..., 56, adding 15 quads
				// and 90 indices. Indices are uploaded only when the list grew.
				for (int i = numIndices; i < blockIndexCount; i += 4) {
					indices.addAll((short) (i + 0), (short) (i + 1), (short) (i + 2), 
							(short) (i + 2), (short) (i + 3), (short) (i + 0));
				}
				mesh.setIndices(indices.items, 0, indices.size);
			}
		}
	}

	/**
	 * Chooses the face of the selected block that the ray hit from how far hitPoint lies from its
	 * centre, then places the block against that face. Example: a y offset of 0.5 exceeds 0.48, so
	 * the block goes above. The y axis is tested first, then x, then z; a hit point inside every
	 * threshold places nothing.
	 */
	public void placeBlock(int ID)
	{
		if (selectedBlock != null)
		{
			deltaY = hitPoint.y - selectedBlock.center.y;
			if (deltaY > 0.48f)
				editBlock(0, 1, 0, ID);
			else if (deltaY < -0.48f)
				editBlock(0, -1, 0, ID);
			else if ((deltaX = hitPoint.x - selectedBlock.center.x) < -0.48f)
				editBlock(-1, 0, 0, ID);
			else if (deltaX > 0.48f)
				editBlock(1, 0, 0, ID);
			else if ((deltaZ = hitPoint.z - selectedBlock.center.z) < -0.48f)
				editBlock(0, 0, -1, ID);
			else if (deltaZ > 0.48f)
				editBlock(0, 0, 1, ID);
		}
	}

	@Override
	public void getRenderables(Array<Renderable> renderables, Pool<Renderable> pool) {
		
		// Runs first, so any chunk moves and mesh rebuilds are done before anything is drawn this
		// frame.
		shiftChunkWindow();
		
		// Draws the preview box centred on the viewer and turned with the viewer's rotation.
		addRenderable(renderables, pool, boxMesh, viewer.position, environment, material, highlightIndexCount, true);
		
		for (Chunk c : chunks.values())
		{
			if (isChunkVisible(c))
				c.render(renderables, pool);
		}
		
		// The translucent mesh is drawn at the world origin, because its vertices come from each
		// block's bounds.min and are already in world coordinates.
		addRenderable(renderables, pool, blockMeshes.mesh, Vector3.Zero, environment, alphaMaterial, blockIndexCount, false);
		
		// Picking runs every frame, so the outline follows the screen centre.
		if (pickBlock())
			addRenderable(renderables, pool, highlightMesh, cursorBlock.origin, whiteEnvironment, alphaMaterial, highlightIndexCount, false);
	}
	
	// Two diagonal quads crossing the block, each written in both windings
	public void addCrossFaces(FloatArray builder, Vector3 offset, TextureRegion region) {
		// The first quad runs diagonally from (x, z + 1) to (x + 1, z).
		builder.add(offset.x);
		builder.add(offset.y);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV2());

		builder.add(offset.x + 1);
		builder.add(offset.y);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV2());

		builder.add(offset.x + 1);
		builder.add(offset.y + 1);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV());

		builder.add(offset.x);
		builder.add(offset.y + 1);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV());

		
		
		// The second quad runs along the other diagonal, from (x, z) to (x + 1, z + 1).
		builder.add(offset.x);
		builder.add(offset.y);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV2());
		
		builder.add(offset.x + 1);
		builder.add(offset.y);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV2());
		
		builder.add(offset.x + 1);
		builder.add(offset.y + 1);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV());
		
		builder.add(offset.x);
		builder.add(offset.y + 1);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV());

		// The remaining eight vertices repeat both diagonals in reverse order. The 16 vertices
		// make 128 floats and 24 indices, and every normal is (0, 0, 1).
		builder.add(offset.x);
		builder.add(offset.y);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV2());

		builder.add(offset.x);
		builder.add(offset.y + 1);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV());

		builder.add(offset.x + 1);
		builder.add(offset.y + 1);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV());

		builder.add(offset.x + 1);
		builder.add(offset.y);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV2());

		builder.add(offset.x);
		builder.add(offset.y);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV2());

		builder.add(offset.x);
		builder.add(offset.y + 1);
		builder.add(offset.z);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU2());
		builder.add(region.getV());

		builder.add(offset.x + 1);
		builder.add(offset.y + 1);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV());

		builder.add(offset.x + 1);
		builder.add(offset.y);
		builder.add(offset.z + 1);
		builder.add(0);
		builder.add(0);
		builder.add(1);
		builder.add(region.getU());
		builder.add(region.getV2());
	}
	
	/**
	 * Each face builder appends 4 vertices of 8 floats (position, normal, texture coordinates) in
	 * the order that the 0-1-2, 2-3-0 index pattern turns into two triangles. radius pushes the
	 * quad outward from the unit cube at offset on every side: 0 for block faces, 0.02 for the
	 * cursor, and a negative value for the preview box. This face sits at z = offset.z + 1 +
	 * radius.
	 */
	public void addFrontFace(FloatArray a, Vector3 offset, TextureRegion r, float radius) {

		a.add(offset.x - radius);
		a.add(offset.y - radius);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(0);
		a.add(-1);
		a.add(r.getU());
		a.add(r.getV2());

		a.add(offset.x - radius);
		a.add(1 + radius + offset.y);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(0);
		a.add(-1);
		a.add(r.getU());
		a.add(r.getV());

		a.add(1 + radius + offset.x);
		a.add(1 + radius + offset.y);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(0);
		a.add(-1);
		a.add(r.getU2());
		a.add(r.getV());

		a.add(1 + radius + offset.x);
		a.add(offset.y - radius);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(0);
		a.add(-1);
		a.add(r.getU2());
		a.add(r.getV2());
	}

	/**
	 * This face sits at z = offset.z - radius.
	 */
	public void addBackFace(FloatArray a, Vector3 offset, TextureRegion r, float radius) {
		a.add(offset.x - radius);
		a.add(offset.y - radius);
		a.add(offset.z - radius);
		a.add(0);
		a.add(0);
		a.add(1);
		a.add(r.getU2());
		a.add(r.getV2());
		
		a.add(1 + radius + offset.x);
		a.add(offset.y - radius);
		a.add(offset.z - radius);
		a.add(0);
		a.add(0);
		a.add(1);
		a.add(r.getU());
		a.add(r.getV2());
		
		a.add(1 + radius + offset.x);
		a.add(1 + radius + offset.y);
		a.add(offset.z - radius);
		a.add(0);
		a.add(0);
		a.add(1);
		a.add(r.getU());
		a.add(r.getV());
		
		a.add(offset.x - radius);
		a.add(1 + radius + offset.y);
		a.add(offset.z - radius);
		a.add(0);
		a.add(0);
		a.add(1);
		a.add(r.getU2());
		a.add(r.getV());
	}

	/**
	 * This face sits at y = offset.y + 1 + radius and uses the whole texture region.
	 */
	public void addTopFace(FloatArray a, Vector3 offset, TextureRegion r, float radius) {
		
		a.add(offset.x - radius);
		a.add(1 + radius + offset.y);
		a.add(offset.z - radius);
		a.add(0);
		a.add(1);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV2());
		
		a.add(1 + radius + offset.x);
		a.add(1 + radius + offset.y);
		a.add(offset.z - radius);
		a.add(0);
		a.add(1);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV2());
		
		a.add(1 + radius + offset.x);
		a.add(1 + radius + offset.y);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(1);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV());
		
		a.add(offset.x - radius);
		a.add(1 + radius + offset.y);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(1);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV());
	}

	/**
	 * This face sits at y = offset.y - radius.
	 */
	public void addBottomFace(FloatArray a, Vector3 offset, TextureRegion r, float radius) {
		a.add(offset.x - radius);
		a.add(offset.y - radius);
		a.add(offset.z - radius);
		a.add(0);
		a.add(-1);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV());

		a.add(offset.x - radius);
		a.add(offset.y - radius);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(-1);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV2());

		a.add(1 + radius + offset.x);
		a.add(offset.y - radius);
		a.add(1 + radius + offset.z);
		a.add(0);
		a.add(-1);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV2());

		a.add(1 + radius + offset.x);
		a.add(offset.y - radius);
		a.add(offset.z - radius);
		a.add(0);
		a.add(-1);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV());
	}
	
	/**
	 * This face sits at x = offset.x - radius.
	 */
	public void addLeftFace(FloatArray a, Vector3 offset, TextureRegion r, float radius) {
		a.add(offset.x - radius);
		a.add(offset.y - radius);
		a.add(offset.z - radius);
		a.add(-1);
		a.add(0);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV2());
		
		a.add(offset.x - radius);
		a.add(1 + radius + offset.y);
		a.add(offset.z - radius);
		a.add(-1);
		a.add(0);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV());
		
		a.add(offset.x - radius);
		a.add(1 + radius + offset.y);
		a.add(1 + radius + offset.z);
		a.add(-1);
		a.add(0);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV());
		
		a.add(offset.x - radius);
		a.add(offset.y - radius);
		a.add(1 + radius + offset.z);
		a.add(-1);
		a.add(0);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV2());
	}

	/**
	 * This face sits at x = offset.x + 1 + radius.
	 */
	public void addRightFace(FloatArray a, Vector3 offset, TextureRegion r, float radius) {
		a.add(1 + radius + offset.x);
		a.add(offset.y - radius);
		a.add(offset.z - radius);
		a.add(1);
		a.add(0);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV2());
		
		a.add(1 + radius + offset.x);
		a.add(offset.y - radius);
		a.add(1 + radius + offset.z);
		a.add(1);
		a.add(0);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV2());
		
		a.add(1 + radius + offset.x);
		a.add(1 + radius + offset.y);
		a.add(1 + radius + offset.z);
		a.add(1);
		a.add(0);
		a.add(0);
		a.add(r.getU());
		a.add(r.getV());
		
		a.add(1 + radius + offset.x);
		a.add(1 + radius + offset.y);
		a.add(offset.z - radius);
		a.add(1);
		a.add(0);
		a.add(0);
		a.add(r.getU2());
		a.add(r.getV());
	}

	/**
	 * Adds the face of b in direction dir when the neighbour cell allows it. Neighbours are looked
	 * up only in the map passed in, which rebuildMeshes takes from b's own chunk, so a neighbour
	 * in another chunk is not found and the face at a chunk border is added.
	 */
	public void addVisibleFaces(HashMap<Integer, WorldBlock> neighbors, FloatArray a, WorldBlock b, int dir) {
		
		int hash;
		// dir: 0 = +y, 1 = -y, 2 = -x, 3 = +x, 4 = +z, 5 = -z
		switch (dir)
		{
		case 0:
			hash = b.neighborIndex(0, 1, 0);
			// A face is emitted when there is no neighbour in the chunk's map or when the
			// neighbour's translucent flag is set.
			if (neighbors.get(hash) == null || neighbors.get(hash).translucent)
				addTopFace(a, b.bounds.min, b.topRegion, 0.0f);
			break;
		case 1:
			hash = b.neighborIndex(0, -1, 0);
			if (neighbors.get(hash) == null || neighbors.get(hash).translucent)
				addBottomFace(a, b.bounds.min, b.bottomRegion, 0.0f);
			break;
		case 2:
			hash = b.neighborIndex(-1, 0, 0);
			if (neighbors.get(hash) == null || neighbors.get(hash).translucent)
			{
				// For types 0 and 8 with a block directly above, the side faces take bottomRegion
				// instead of sideRegion.
				if ((b.type == 0 || b.type == 8) && neighbors.get(b.neighborIndex(0, 1, 0)) != null)
					addLeftFace(a, b.bounds.min, b.bottomRegion, 0.0f);
				else
					addLeftFace(a, b.bounds.min, b.sideRegion, 0.0f);
			}
			break;
		case 3:
			hash = b.neighborIndex(1, 0, 0);
			if (neighbors.get(hash) == null || neighbors.get(hash).translucent)
			{
				if ((b.type == 0 || b.type == 8) && neighbors.get(b.neighborIndex(0, 1, 0)) != null)
					addRightFace(a, b.bounds.min, b.bottomRegion, 0.0f);
				else
					addRightFace(a, b.bounds.min, b.sideRegion, 0.0f);
			}
			break;
		case 4:
			hash = b.neighborIndex(0, 0, 1);
			if (neighbors.get(hash) == null || neighbors.get(hash).translucent)
			{
				if ((b.type == 0 || b.type == 8) && neighbors.get(b.neighborIndex(0, 1, 0)) != null)
					addFrontFace(a, b.bounds.min, b.bottomRegion, 0.0f);
				else
					addFrontFace(a, b.bounds.min, b.sideRegion, 0.0f);
			}
			break;
		case 5:
			hash = b.neighborIndex(0, 0, -1);
			if (neighbors.get(hash) == null || neighbors.get(hash).translucent)
			{
				if ((b.type == 0 || b.type == 8) && neighbors.get(b.neighborIndex(0, 1, 0)) != null)
					addBackFace(a, b.bounds.min, b.bottomRegion, 0.0f);
				else
					addBackFace(a, b.bounds.min, b.sideRegion, 0.0f);
			}
			break;
		// Any other dir value adds nothing.
		default:
			break;
		}
	}

	/**
	 * Tests a sphere around the chunk's centre, origin + 8. A radius of 14 covers the 16-block
	 * cube, whose half-diagonal is 8 * sqrt(3), about 13.86.
	 */
	protected boolean isChunkVisible(Chunk chunk) {
		tmpPos.set(chunk.origin).add(8, 8, 8);
		return viewer.frustum.sphereInFrustum(tmpPos, 14);
	}
	
	// Wraps a coordinate into the 0..15 range of a chunk
	public int localCoord(int coord)
	{
		// Java's % keeps the sign of the input, so -17 gives -1, which becomes 15; 33 gives 1.
		int result = coord % 16;
		if (result > 15)
			result -= 16;
		else if (result < 0)
			result += 16;
		return result;
	}
	
	/**
	 * Does nothing without a selection. After removing the block, it rebuilds the translucent
	 * list, its mesh and the hit list.
	 */
	public void removeSelectedBlock()
	{
		if (selectedBlock != null)
		{
			selectedBlock.remove();
			collectVisibleBlocks();
			rebuildMeshes();
			updateVisibleBlocks();
		}
	}

	/**
	 * Gathers the translucent blocks of every chunk, writes each block's distance from the viewer
	 * into progress, and sorts them farthest first, so the farthest quads come first in the shared
	 * mesh.
	 */
	public void collectVisibleBlocks()
	{
		visibleBlocks.clear();
		for (Chunk nextChunk : this.chunks.values())
		{
			visibleBlocks.addAll(nextChunk.translucentBlocks);
			for (WorldBlock block : nextChunk.translucentBlocks) {
				block.progress = Vector3.dst(
						viewer.position.x, viewer.position.y, viewer.position.z, 
						block.center.x, block.center.y, block.center.z);
			}
		}
		
		visibleBlocks.sort(distanceComparator);
	}
	
	/**
	 * Saves only when some map bytes exist. The viewer position and the window centre are written
	 * to prefs and flushed, and then each byte array overwrites the local file "map/" plus its
	 * key.
	 */
	public void saveWorld()
	{
		if (mapBytes.values().size() == 0)
			return;
		
		game.prefs.putFloat("manX", viewer.position.x);
		game.prefs.putFloat("manY", viewer.position.y);
		game.prefs.putFloat("manZ", viewer.position.z);
		
		game.prefs.putInteger("worldX", chunkX);
		game.prefs.putInteger("worldY", chunkY);
		game.prefs.putInteger("worldZ", chunkZ);
		game.prefs.flush();
		
		byte[] bytes;
		for (Map.Entry<String, byte[]> entry : mapBytes.entrySet())
		{
			bytes = entry.getValue();
			Gdx.files.local("map/" + entry.getKey()).writeBytes(bytes, false);
		}
	}
	
}
