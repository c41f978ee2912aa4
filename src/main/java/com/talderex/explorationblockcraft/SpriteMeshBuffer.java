/*
 * Holds one Mesh with position, normal and texture-coordinate attributes, created for 50000
 * vertices with the instance. ensureMesh replaces it with one for twice the request whenever a
 * request exceeds capacity.
 */
package com.talderex.explorationblockcraft;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;

public class SpriteMeshBuffer {
    public Mesh mesh;
    public int capacity;

    {
        allocate(50000);
    }

    public Mesh ensureMesh(int neededVertices) {
        if (neededVertices > capacity) {
            mesh.dispose();
            capacity = neededVertices << 1;
            allocate(capacity);
        }
        return mesh;
    }

    public void allocate(int vertexCount) {
        // Rounds down, so 50000 vertices give 14062 indices and 60000 give 16875.
        int indexCount = vertexCount * 9 / 32;
        VertexAttribute[] attributes = { VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.TexCoords(0) };
        mesh = new Mesh(false, vertexCount, indexCount, attributes);
    }
}
