/*
 * Holds a tile position and a type code and sets a height from the type: types 0 and 1 get 1, type
 * 5 gets 3, types 2, 3, 4, 6 and 7 get 12, and any other type keeps 0.
 */
package app.game;

final class Hitbox {
    int tileX, tileY, kind, height;
    boolean solid = false;

    Hitbox(int tx, int ty, int type) {

        this.tileX = tx;
        this.tileY = ty;
        this.kind = type;

        switch (type) {
          case 1:
          case 0:

            height = 1;
            break;

          case 3:
          case 2:

            height = 12;
            break;

          case 4:

            height = 12;
            break;

          case 6:

            height = 12;
            break;

          case 5:

            height = 3;
            break;

          case 7:

            height = 12;
            break;

        }
        
    }
}
