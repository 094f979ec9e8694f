// Service replacement: rate around and questions (GetOptionalMatches, AddUserMatchingLike,
// GetOptionalQuestions, AddUserAnswer, AddUserQuestion).
package stubservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.EvbeVex.ODatingServices.MyUserEntity;
import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.ODResponseOfInt64;
import com.EvbeVex.ODatingServices.ODResponseOfListOfUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfQuestionEntity;
import com.EvbeVex.ODatingServices.ODResponseOfUserEntity;
import com.EvbeVex.ODatingServices.QuestionAnswerEntity;
import com.EvbeVex.ODatingServices.QuestionEntity;
import com.EvbeVex.ODatingServices.VectorUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;

class Matching {

	/** The QNumber of a skipped question. */
	static final int SKIPPED = 5;

	private final Data data;
	private final Profiles profiles;

	Matching(Data data, Profiles profiles) {
		this.data = data;
		this.profiles = profiles;
	}

	/**
	 * Whether the options let the caller match the user: of the sought gender (wantGender), wanting
	 * the caller's (gender), ages, distance in metres and food habit; Default and 0 filter nothing.
	 */
	private static boolean fits(MyUserEntity user, MyUserEntity me, NewSearchInput options) {
		return Lists.fits(user, me, options, options.distance / 1000.0)
				&& (options.wantGender == WS_Enums.EnumProfileGender.Default || user.myGender == options.wantGender)
				&& (options.gender == WS_Enums.EnumProfileGender.Default
						|| user.wantGender == WS_Enums.EnumProfileGender.Default || user.wantGender == options.gender);
	}

	/** Users the caller has not rated yet that fit the options, ordered by searchType. */
	Object getOptionalMatches(Request request) throws Exception {
		MyUserEntity me = request.caller();
		NewSearchInput options = new NewSearchInput(request.object("options"));
		List<MyUserEntity> users = new ArrayList<MyUserEntity>();
		for (int id : data.users.keySet()) {
			MyUserEntity user = data.visible(me, id);
			if (user != null && !data.ratings.has(me.userId, id) && fits(user, me, options))
				users.add(user);
		}
		users.sort(Lists.order(options.searchType, me));
		return profiles.page(users, me, request.number("page"));
	}

	/** Stores the rating; when both like each other the reply carries the other user, else none. */
	Object addUserMatchingLike(Request request) throws Exception {
		MyUserEntity me = request.caller();
		MyUserEntity user = data.visible(me, request.number("userId"));
		if (user == null)
			return ServiceReplacement.failed(ODResponseOfUserEntity.class, "No such user");
		data.ratings.add(me.userId, user.userId);
		if (request.flag("isLike"))
			data.matchLikes.add(me.userId, user.userId);
		else
			data.matchLikes.remove(me.userId, user.userId);
		boolean mutual = data.matchLikes.has(me.userId, user.userId) && data.matchLikes.has(user.userId, me.userId);
		return ServiceReplacement.ok(ODResponseOfUserEntity.class, mutual ? profiles.seenBy(user, me) : null);
	}

	/** Others' questions the caller has not answered, in the options' language (Default: any). */
	Object getOptionalQuestions(Request request) throws Exception {
		MyUserEntity me = request.caller();
		NewSearchInput options = new NewSearchInput(request.object("options"));
		List<QuestionEntity> questions = new ArrayList<QuestionEntity>();
		for (QuestionEntity question : data.questions.values()) {
			Map<Integer, Long> answers = data.answers.get(question.questionId);
			boolean hebrew = "he".equalsIgnoreCase(question.language) || "iw".equalsIgnoreCase(question.language);
			if (question.userId != me.userId && !answers.containsKey(me.userId)
					&& (options.langType == WS_Enums.EnumSupportedLang.Default
							|| hebrew == (options.langType == WS_Enums.EnumSupportedLang.Hebrew))) {
				question.photoGuid = question.isAnonymous ? null : data.users.get(question.userId).photoGuid;
				questions.add(question);
			}
		}
		return ServiceReplacement.paged(ODResponseOfPagedDataResponseOfQuestionEntity.class, questions, 0,
				ServiceReplacement.PAGE_SIZE, 1);
	}

	/**
	 * Stores the caller's answer (QNumber 5: skipped); the reply is the users who chose the same
	 * answer and fit the options.
	 */
	Object addUserAnswer(Request request) throws Exception {
		MyUserEntity me = request.caller();
		QuestionAnswerEntity sent = new QuestionAnswerEntity(request.object("answer"));
		NewSearchInput options = new NewSearchInput(request.object("options"));
		QuestionEntity question = data.questions.get(sent.questionId);
		QuestionAnswerEntity answer = null;
		if (question != null)
			for (QuestionAnswerEntity possible : question.possibleAnsweres)
				if (possible.answerId == sent.answerId)
					answer = possible;
		Map<Integer, Long> answers = answer == null ? null : data.answers.get(question.questionId);
		if (answers == null || answers.containsKey(me.userId))
			return ServiceReplacement.failed(ODResponseOfListOfUserEntity.class,
					answers == null ? "No such answer" : "Answered already");
		VectorUserEntity same = new VectorUserEntity();
		if (sent.qNumber == SKIPPED) {
			answers.put(me.userId, 0L);
			return ServiceReplacement.ok(ODResponseOfListOfUserEntity.class, same);
		}
		answers.put(me.userId, answer.answerId);
		answer.answerCount++;
		question.answerdCount++;
		for (Map.Entry<Integer, Long> other : answers.entrySet()) {
			MyUserEntity user = data.visible(me, other.getKey());
			if (user != null && other.getValue() == answer.answerId && fits(user, me, options))
				same.add(profiles.seenBy(user, me));
		}
		return ServiceReplacement.ok(ODResponseOfListOfUserEntity.class, same);
	}

	/** Stored from the caller with 2 to 4 answers, in his language unless it names one; the reply is its id. */
	Object addUserQuestion(Request request) throws Exception {
		MyUserEntity me = request.caller();
		QuestionEntity question = new QuestionEntity(request.object("question"));
		int answers = question.possibleAnsweres == null ? 0 : question.possibleAnsweres.size();
		if (question.question == null || question.question.isEmpty() || answers < 2 || answers > 4)
			return ServiceReplacement.failed(ODResponseOfInt64.class, "A question needs its text and 2 to 4 answers");
		question.questionId = ++data.lastId;
		question.userId = me.userId;
		question.insertTime = ServiceReplacement.now();
		question.isValid = true;
		question.answerdCount = 0;
		if (question.language == null)
			question.language = me.language;
		for (QuestionAnswerEntity answer : question.possibleAnsweres) {
			answer.answerId = ++data.lastId;
			answer.questionId = question.questionId;
			answer.answerCount = 0;
		}
		data.questions.put(question.questionId, question);
		data.answers.put(question.questionId, new LinkedHashMap<Integer, Long>());
		return ServiceReplacement.ok(ODResponseOfInt64.class, question.questionId);
	}
}
