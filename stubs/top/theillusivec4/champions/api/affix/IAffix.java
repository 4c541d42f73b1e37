// Stand-in for Champions' IAffix: a champion affix (none are modelled; only preset-affix lists carry the type).
package top.theillusivec4.champions.api.affix;

public interface IAffix {
}
