package com.melnoto.svg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Elements are kept in a separate list. Only the methods declared here read or change it.
 * Inherited ArrayList methods not overridden here, such as get(int) or isEmpty(), work on the
 * superclass's own storage, which these methods never fill.
 */
public class SvgElementCollection extends ArrayList<SvgElement> {

  private boolean mock;

  private SvgElement owner;

  private List<SvgElement> elements;

  /**
   * 构造器
   */
  public SvgElementCollection(SvgElement owner) {
    this(owner, false);
  }

  /**
   * 构造器
   */
  public SvgElementCollection(SvgElement owner, boolean mock) {
    this.elements = new ArrayList<>();
    this.owner = owner;
    this.mock = mock;
  }

  /**
   * 在指定索引位置，添加SVG元素
   * @param index 索引
   * @param element SVG元素
   */
  public void add(int index, SvgElement element) {
    // The element's parent is not changed here.
    this.elements.add(index, element);
  }

  /**
   * 添加SVG元素到SVG元素集合
   * @param element SVG元素
   * @return 是否添加的成功 true表示成功
   */
  public boolean add(SvgElement element) {
    return this.elements.add(element);
  }

  /**
   * 添加多个SVG元素到SVG元素集合
   * @param elements SVG元素集合
   * @return 是否添加的成功 true表示成功
   */
  public boolean addAll(List<SvgElement> elements) {
    return this.elements.addAll(elements);
  }

  /**
   * 清空SVG元素集合
   */
  public void clear() {
    this.elements.clear();
  }

  /**
   * 获取SVG元素列表
   * @return SVG元素列表
   */
  public List<SvgElement> getElements() {
    return elements;
  }

  public SvgElement getOwner() {
    return owner;
  }

  /**
   * 查找SVG元素在集合中的索引
   * @param element SVG元素
   * @return 索引
   */
  public int indexOf(SvgElement element) {
    return this.elements.indexOf(element);
  }

  public boolean isMock() {
    return mock;
  }

  /**
   * SVG元素集合迭代器
   * @return  迭代器
   */
  public Iterator<SvgElement> iterator() {
    return this.elements.iterator();
  }

  /**
   * 在SVG元素集合中移除SVG元素
   * @param element SVG元素
   * @return true表示移除成功
   */
  public boolean remove(SvgElement element) {
    return this.elements.remove(element);
  }

  /**
   * 根据索引在SVG元素集合移除SVG元素
   * @param index 索引
   */
  public void removeAt(int index) {
    // An index out of range throws IndexOutOfBoundsException. Removal goes by equality, so if the
    // list holds duplicates the first equal entry is removed, which may come before index.
    SvgElement element = this.elements.get(index);
    if (element != null) {
      this.elements.remove(element);
    }
  }

  public void setElements(List<SvgElement> elements) {
    // The given list is used as it is, so later changes to it show up in this collection.
    this.elements = elements;
  }

  public void setMock(boolean mock) {
    this.mock = mock;
  }

  public void setOwner(SvgElement owner) {
    this.owner = owner;
  }

  /**
   * 获取SVG元素集合的个数
   * @return 数量
   */
  public int size() {
    return this.elements.size();
  }
}
