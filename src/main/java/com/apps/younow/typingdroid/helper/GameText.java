/*
 * Holds the two fixed word lists, Korean and English, that the typing game draws its words from.
 */
package com.apps.younow.typingdroid.helper;

/**
 * Word lists for the typing game. GameViewer never shows a word twice on its 20 cells, so each
 * list holds well over 20 distinct words.
 */
public class GameText {
	/**
	 * One hundred Korean nouns in Hangul, ten per row, mostly two syllables, with a few of three.
	 */
	public static final String[] KOR_TEXT = {
		"가방", "가족", "가을", "감자", "강물", "거울", "겨울", "고기", "고양이", "공책",
		"과일", "구름", "국수", "그림", "기차", "나무", "나비", "날개", "냄비", "노래",
		"농부", "눈물", "다리", "달빛", "대문", "도시", "동생", "두부", "딸기", "마당",
		"마음", "모자", "무지개", "문어", "물고기", "바다", "바람", "반지", "방석", "배추",
		"버스", "별빛", "병원", "보리", "봄비", "부엌", "비행기", "사과", "사람", "사진",
		"산책", "새벽", "생선", "소리", "소풍", "수박", "숙제", "시계", "시장", "신발",
		"아침", "안경", "얼굴", "여름", "연필", "오리", "우산", "우유", "운동", "의자",
		"이불", "자전거", "장갑", "저녁", "전화", "접시", "주머니", "지도", "지붕", "책상",
		"창문", "초록", "친구", "침대", "칼국수", "커피", "콩나물", "토끼", "파도", "편지",
		"포도", "하늘", "학교", "한글", "햇살", "호랑이", "호수", "화분", "휴가", "흙길"
	};

	/**
	 * One hundred lowercase English words of four to six letters, ten per row.
	 */
	public static final String[] ENG_TEXT = {
		"apple", "about", "bread", "brick", "cable", "candle", "chair", "cloud", "coast", "coffee",
		"dance", "desert", "dream", "drive", "eagle", "earth", "engine", "event", "fable", "field",
		"flame", "forest", "frame", "garden", "ghost", "glass", "grape", "green", "habit", "happy",
		"honey", "house", "image", "island", "ivory", "jacket", "jelly", "jungle", "kettle", "kitten",
		"knife", "label", "lemon", "light", "lucky", "magic", "maple", "metal", "money", "music",
		"nation", "needle", "night", "noble", "ocean", "olive", "orange", "paper", "party", "pencil",
		"piano", "plant", "queen", "quick", "quiet", "rabbit", "radio", "river", "robot", "rocket",
		"salad", "sheep", "silver", "smile", "snake", "spoon", "storm", "table", "tiger", "train",
		"uncle", "unity", "valley", "violin", "voice", "wagon", "water", "whale", "window", "winter",
		"yacht", "yellow", "young", "zebra", "zero", "bridge", "castle", "dragon", "planet", "puzzle"
	};
}
