precision mediump float;

uniform sampler2D u_TextureUnit;
uniform sampler2D u_AlphaUnit;

varying vec2 v_TextureCoordinates;

void main()
{
    // ETC1 has no alpha channel, so the mask's dark parts cut the model out.
    if (texture2D(u_AlphaUnit, v_TextureCoordinates).r < 0.5)
    {
        discard;
    }

    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates);
}
