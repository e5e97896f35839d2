package de.syvalio.post.wufi1d;

/**
 * Source term.
 *
 */
public interface SourceData {

  /* Kind of source {0=temperature, 1=heat flux, 2=vapour density} */
  int getModel();

  /* Type of source term. (ignored for temperature source)
   * {0=inner dirichlet, 1=inner source, 2=neuman source}
   **/
  int getType();

  /* Index of material, where the source term is situated */
  int getBid();

  /* X position of source term in meter */
  double getXpos();

  /* Width of source term in meter */
  double getWidth();

  /* Strength of source term (in Types: Temperature =[°C],
   * source =[W/m³], heat flux = [W/m²], vapour density = [kg/m³]) */
  double getValue();
}
