/*
 * Holds one Mesh with position, normal and texture-coordinate attributes. ensureMesh creates it at
 * the requested size on first use, then grows it to the larger of double the old capacity and the
 * request, disposing the old mesh.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;

public class VertexMeshBuffer {
    public Mesh mesh;
    public int capacity;

    public Mesh ensureMesh(int neededVertices) {
        if (mesh == null) {
            allocate(neededVertices);
            capacity = neededVertices;
        } else if (neededVertices > capacity) {
            mesh.dispose();
            capacity = Math.max(capacity << 1, neededVertices);
            allocate(capacity);
        }
        return mesh;
    }

    public void allocate(int vertexCount) {
        // Rounds down, so 1001 vertices give 500 indices.
        int indexCount = vertexCount / 2;
        VertexAttribute[] attributes = { VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0) };
        mesh = new Mesh(false, vertexCount, indexCount, attributes);
    }
}
